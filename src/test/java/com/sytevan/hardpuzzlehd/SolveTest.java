/*
 * Plays levels to completion and checks what follows: the timer stops, the best time is stored and
 * sent to a local StatsServer, coins are paid, the level advances, and the promotion screen
 * appears. The GameHost drives taps and frames; each test that starts a StatsServer stops it in
 * finally, which clears the proxy settings it set.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;

import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class SolveTest {
	@Test
	public void solvingStopsTheTimerSavesTheBestSubmitsTheRecordAndEarnsCoins() throws Exception {
		StatsServer stats = StatsServer.start();
		try {
			GameHost host = new GameHost();
			int balance = host.coinBalance();
			host.play(1, 0);
			host.frames(5000);
			host.solve();
			assertTrue(host.progress().isComplete());
			assertTrue(host.view.getActiveGameScreen() instanceof LevelScreen);
			assertTrue(host.shown(5));
			assertTrue(host.shown(39));
			// The elapsed time is read once, then 1000 more frames must leave it unchanged.
			long time = host.progress().getElapsedTime();
			host.frames(1000);
			assertEquals(time, host.progress().getElapsedTime());
			assertEquals(time, LevelTable.getInstance().scores.getScore(0, 0, 1));
			// Reloading the table from its file shows that the best time was saved, not only kept
			// in memory.
			LevelTable.init(host.activity);
			assertEquals(time, LevelTable.getInstance().scores.getScore(0, 0, 1));
			// The record reaches the server asynchronously, so this waits up to 250 x 20 ms = 5 s.
			for (int i = 0; i < 250 && !stats.best.containsKey("0/1"); i++)
				Thread.sleep(20);
			assertEquals(Integer.valueOf((int)time), stats.best.get("0/1"));
			assertEquals(balance + BackgroundCache.getReward(1, 0, false), host.coinBalance());
		} finally {
			stats.stop();
		}
	}

	@Test
	public void theBoardsSolveAndBoundsTakeEveryPiece() {
		GameHost host = new GameHost();
		host.play(1, 0);
		PuzzleBoard board = host.board();
		board.solve();
		for (Piece piece : host.pieces()) {
			assertEquals(piece.homeX, piece.getX(), 0.01f);
			assertEquals(piece.homeY, piece.getY(), 0.01f);
			// Moving one piece alone to (-5000, 9000) must stretch the bounds; moving it back home
			// keeps each piece's check independent of the others.
			host.isolate(piece, -5000, 9000);
			Rect bounds = board.getPieceBounds();
			assertTrue(bounds.left <= -5000 && bounds.bottom >= 9000);
			host.isolate(piece, piece.homeX, piece.homeY);
		}
	}

	@Test
	public void nextLevelGoesOnThenToTheNextDifficultyAndAtTheEndToCongratulations() {
		GameHost host = new GameHost();
		host.play(1, 0);
		host.solve();
		host.tap(5);
		host.frames(3000);
		assertEquals(2, host.progress().level);

		// Solving level 20 of difficulty 0 leads to level 1 of difficulty 1.
		host.play(20, 0);
		host.solve();
		host.tap(5);
		host.frames(3000);
		assertEquals(1, host.progress().level);
		assertEquals(1, host.progress().difficulty);

		// Level 20 of difficulty 4 is played last here, and solving it starts Congratulations
		// rather than another level.
		host.play(20, 4);
		host.solve();
		host.tap(5);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Congratulations.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void whenTheCounterRunsOutThePromotionOpensAndLaterGoesOn() {
		GameHost host = new GameHost();
		GameSettings settings = GameSettings.getInstance(host.activity);
		// A counter at 0 makes the solve lead to title state 5, where controls 35 to 38 are shown.
		settings.levelsLeft = 0;
		host.play(3, 0);
		host.solve();
		host.tap(5);
		TitleScreen title = (TitleScreen)host.view.getActiveGameScreen();
		assertEquals(5, title.state);
		for (int id = 35; id <= 38; id++)
			assertTrue(host.shown(id));
		host.tap(35);
		assertEquals("market://details?id=com.sytevan.hardpuzzlehd", shadowOf(host.activity).getNextStartedActivity().getDataString());
		// Opening the market page with control 35 resets the counter to 10; control 37 then goes
		// on to level 4 without changing it.
		assertEquals(10, settings.levelsLeft);
		host.tap(36);
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
		host.tap(37);
		host.frames(3000);
		assertEquals(10, settings.levelsLeft);
		assertEquals(4, host.progress().level);

		settings.levelsLeft = 0;
		host.tapBoard(5, 5);
		host.solve();
		host.tap(5);
		host.tap(38);
		host.frames(3000);
		// Control 38 sets the counter to Integer.MAX_VALUE before going on to level 5.
		assertEquals(Integer.MAX_VALUE, settings.levelsLeft);
		assertEquals(5, host.progress().level);
	}
}
