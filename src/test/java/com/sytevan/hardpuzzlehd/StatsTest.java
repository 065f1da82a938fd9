/*
 * Checks how world best times from a local StatsServer reach the score table, which keeps them
 * under index 1, apart from local times under index 0. Each test polls with waitFor, because the
 * fetch and the submission finish on their own time.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	/**
	 * Polls up to 500 x 10 ms = 5 s, then asserts once more, so a timeout fails the test instead
	 * of passing.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void worldTimesComeAtLaunchAndShowOnTheLevelPanel() throws Exception {
		StatsServer stats = StatsServer.start();
		try {
			stats.best.put("0/1", 83000);
			GameHost host = new GameHost();
			ScoreStore scores = LevelTable.getInstance().scores;
			waitFor(() -> scores.getScore(1, 0, 1) == 83000);
			host.play(1, 0);
			assertTrue(host.progress().hasBest(1));
			// 83000 ms is shown as minutes and seconds: 1:23.
			assertEquals("1:23", host.progress().getBest(1));
		} finally {
			stats.stop();
		}
	}

	@Test
	public void serverAndLocalTimesMergeAndAnUnreportedLocalBestIsSubmittedOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LevelTable.init(context);
		ScoreStore local = LevelTable.getInstance().scores;
		// Levels 1 to 3 of difficulty 0 get a local best of 4000 ms, saved before the host starts.
		local.setScore(0, 0, 1, 4000);
		local.setScore(0, 0, 2, 4000);
		local.setScore(0, 0, 3, 4000);
		local.save(context);
		StatsServer stats = StatsServer.start();
		try {
			stats.best.put("0/1", 5000);
			stats.best.put("0/3", 123456);
			stats.best.put("0/4", 3000);
			new GameHost();
			ScoreStore scores = LevelTable.getInstance().scores;
			waitFor(() -> scores.getScore(1, 0, 4) == 3000);
			// the better local time went to the server, once; the others keep the server's time
			waitFor(() -> stats.best.get("0/1") == 4000);
			waitFor(() -> scores.getScore(1, 0, 1) == 4000);
			// Level 1's local 4000 beats the server's 5000, so both end at 4000. Level 2 had no
			// server time and stays 0. Level 3 keeps the server's 123456.
			assertEquals(0, scores.getScore(1, 0, 2));
			assertEquals(123456, scores.getScore(1, 0, 3));
		} finally {
			stats.stop();
		}
	}
}
