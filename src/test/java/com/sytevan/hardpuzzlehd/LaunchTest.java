/*
 * Checks that the launch lands on the title menu with its buttons shown, and that button 7 hides
 * once the saved game file is gone.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void titleMenuShowsItsButtonsAndContinueOnlyWithASavedGame() {
		GameHost host = new GameHost();
		assertTrue(host.view.getActiveGameScreen() instanceof TitleScreen);
		// the title menu saved the game that the launch started
		for (int id : new int[] { 6, 7, 8, 9, 15, 16, 34, 40 })
			assertTrue("button " + id, host.shown(id));

		// With the save deleted, re-entering title state 1 hides button 7 and keeps button 6.
		host.activity.deleteFile(SavedGame.FILE_NAME);
		host.view.setTitleScreen(1);
		host.frames(1000);
		assertFalse(host.shown(7));
		assertTrue(host.shown(6));
	}
}
