/*
 * Walks the title menu and its branches: start through difficulty and level select into the level
 * panel, paging the level select, settings and their persistence across a restart, the about page,
 * link buttons and the back key. Each test taps button ids through GameHost. It then checks which
 * buttons are shown, which screen is active, and the title menu's state; state 1 is where every
 * submenu returns.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static TitleScreen title(GameHost host) {
		return (TitleScreen)host.view.getActiveGameScreen();
	}

	/**
	 * Sends the back key to the activity, then runs 1.5 s of frames so the screen transition
	 * finishes before the next check.
	 */
	private static void back(GameHost host) {
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.frames(1500);
	}

	@Test
	public void startLeadsThroughDifficultyAndLevelSelectToTheLevelPanel() {
		GameHost host = new GameHost();
		host.tap(6);
		for (int id = 10; id <= 14; id++)
			assertTrue(host.shown(id));
		// The logo band is the top quarter of the shorter screen side; buttons 7 and 10 must start
		// below it.
		int logoBand = Math.min(host.view.getWidth(), host.view.getHeight()) / 4;
		assertTrue(host.view.getButton(7).bounds.top >= logoBand);
		assertTrue(host.view.getButton(10).bounds.top >= logoBand);
		host.tap(11);
		assertTrue(host.view.getActiveGameScreen() instanceof LevelSelectScreen);
		// On the first level-select page every id from 17 to 27 is shown except 26, which the
		// paging test uses to go back.
		for (int id = 17; id <= 27; id++)
			assertEquals("button " + id, id != 26, host.shown(id));
		host.tap(17);
		LevelScreen panel = (LevelScreen)host.view.getActiveGameScreen();
		host.frames(3000);
		assertEquals(1, host.progress().level);
		assertEquals(1, host.progress().difficulty);
		// The board is built with the piece count that BackgroundCache gives for level 1 at
		// difficulty 1.
		assertEquals(BackgroundCache.getPieceCount(1, 1), host.board().getPieceCount());
		assertTrue(panel.overlay.isVisible());
		assertFalse(host.shown(17));
		// Tapping the board dismisses the panel and leaves no active game screen, which is the
		// state of puzzle play.
		host.tapBoard(5, 5);
		assertNull(host.view.getActiveGameScreen());
	}

	@Test
	public void pagesTurnBothWaysAndTheirSlotsStillTakeTaps() {
		GameHost host = new GameHost();
		host.tap(6);
		host.tap(10);
		LevelSelectScreen select = (LevelSelectScreen)host.view.getActiveGameScreen();
		// Two taps on 25 reach page 2, where slot 20 shows but 21 and the forward button 25 are
		// hidden; two taps on 26 return to page 0.
		host.tap(25);
		host.tap(25);
		assertEquals(2, select.page);
		assertTrue(host.shown(20));
		assertFalse(host.shown(21));
		assertFalse(host.shown(25));
		host.tap(26);
		host.tap(26);
		assertEquals(0, select.page);
		host.tap(17);
		assertTrue(host.view.getActiveGameScreen() instanceof LevelScreen);
	}

	@Test
	public void settingsChangeTheirValuesLabelsAndIconsAndKeepThem() {
		GameHost host = new GameHost();
		host.tap(8);
		TitleScreen title = title(host);
		for (int id = 28; id <= 33; id++)
			assertTrue(host.shown(id));
		// Each settings tap changes its own label: background 1 becomes 2, sound turns off with
		// the no icon, both rotation entries turn off, and rotation by tap turns on with the yes
		// icon.
		assertEquals("Background 1", host.view.getButton(28).label);
		host.tap(28);
		assertEquals("Background 2", host.view.getButton(28).label);
		host.tap(29);
		assertEquals("Sound off", host.view.getButton(29).label);
		assertSame(title.noIcon, host.view.getButton(29).icon);
		host.tap(30);
		host.tap(31);
		host.tap(32);
		assertEquals("Rotation buttons off", host.view.getButton(30).label);
		assertEquals("Rotation gesture off", host.view.getButton(31).label);
		assertEquals("Rotation by tap on", host.view.getButton(32).label);
		assertSame(title.yesIcon, host.view.getButton(32).icon);
		host.tap(33);
		assertEquals(1, title.state);

		// After a restart the settings read back as set: background index 1, sound off, and
		// rotation flags false, false and true.
		host = host.restart();
		GameSettings settings = GameSettings.getInstance(host.activity);
		assertEquals(1, settings.backgroundIndex);
		assertFalse(settings.soundEnabled);
		assertFalse(settings.rotationFlags[0]);
		assertFalse(settings.rotationFlags[1]);
		assertTrue(settings.rotationFlags[2]);
	}

	@Test
	public void aboutShowsTheVersionAndOkReturns() {
		GameHost host = new GameHost();
		host.tap(9);
		TitleScreen title = title(host);
		assertEquals(4, title.state);
		// The about page's first item holds the version string; tap 33, the same id that leaves
		// the settings, returns to state 1 and clears the items.
		assertEquals("1.0.0", title.aboutItems[0].label);
		host.tap(33);
		assertEquals(1, title.state);
		assertNull(title.aboutItems);
	}

	@Test
	public void linksOpenTheirPages() {
		GameHost host = new GameHost();
		// Each of the four link buttons starts an ACTION_VIEW intent; 40 is tapped again to check
		// its target.
		for (int id : new int[] { 15, 16, 34, 40 }) {
			host.tap(id);
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
		}
		host.tap(40);
		assertEquals("market://details?id=com.kashikume.push", shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backReturnsToTheTitleMenuAndLeavesFromIt() {
		GameHost host = new GameHost();
		host.tap(6);
		back(host);
		assertEquals(1, title(host).state);
		host.tap(6);
		host.tap(10);
		back(host);
		assertEquals(1, title(host).state);
		// Back from a level in play also returns to the title menu; on the title menu the view's
		// onKeyDown returns false, which the test treats as leaving.
		host.play(1, 0);
		back(host);
		assertEquals(1, title(host).state);
		assertFalse(host.view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
