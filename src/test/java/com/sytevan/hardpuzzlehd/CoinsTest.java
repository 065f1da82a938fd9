/*
 * Covers the coin economy: unlocking a locked level with coins, the notice when coins fall short,
 * a failed spend, the offer wall, and rewards for solved levels. It also covers a reward that
 * fails to go out and waits in the saved game. The coin service answers on its own thread, so
 * tests call host.coinBalance() to wait for its first answer before awarding or reading. Setting
 * Tapjoy.online to false makes the service calls fail.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	/**
	 * Taps the first locked level of the easy level select; its dialog opens.
	 */
	private static UnlockLevelDialog openUnlock(GameHost host, int coins) throws InterruptedException {
		// Waits for the service's first balance answer before any award, so the award starts from
		// a known balance.
		host.coinBalance();
		if (coins > 0)
			CoinManager.getInstance(host.activity).awardCoins(coins);
		host.tap(6);
		host.tap(10);
		// Tap 18 is the slot of level 2, which is still locked, so the unlock dialog opens instead
		// of a level.
		host.tap(18);
		UnlockLevelDialog dialog = (UnlockLevelDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(BackgroundCache.getPrice(2, 0), dialog.price);
		return dialog;
	}

	/**
	 * Finds the unlock error by scanning the front actors for a FadingButton whose text equals the
	 * localized error string.
	 */
	private static boolean errorShown(GameHost host) {
		String error = host.activity.getString(R.string.an_error_occured_during_unlocking_);
		for (Actor actor : host.view.frontActors)
			if (actor instanceof FadingButton && error.equals(((FadingButton)actor).text))
				return true;
		return false;
	}

	@Test
	public void unlockSpendsTheCoinsAndTheLevelOpens() throws Exception {
		GameHost host = new GameHost();
		UnlockLevelDialog dialog = openUnlock(host, 20);
		assertEquals("20", dialog.coinsText.getText().toString());
		assertEquals(View.GONE, dialog.notEnoughText.getVisibility());
		dialog.unlockButton.performClick();
		assertFalse(dialog.isShowing());
		// The unlocked level for difficulty 0 goes from 1 to 2, and the balance drops by the
		// price: from 20 coins, 20 - price remain.
		assertEquals(2, LevelTable.getInstance().getUnlockedLevel(0));
		assertEquals(20 - dialog.price, host.coinBalance());
		host.frames(1500);
		// Once the dialog has closed and the animations have run, the same slot opens the level
		// screen.
		host.tap(18);
		assertTrue(host.view.getActiveGameScreen() instanceof LevelScreen);
	}

	@Test
	public void withoutEnoughCoinsTheNoticeShowsAndASpendIsRefused() throws Exception {
		GameHost host = new GameHost();
		UnlockLevelDialog dialog = openUnlock(host, 0);
		assertEquals(View.GONE, dialog.unlockButton.getVisibility());
		assertEquals(View.VISIBLE, dialog.notEnoughText.getVisibility());
		// With a balance of 0, spending the price returns false and the balance stays at 0.
		assertFalse(CoinManager.getInstance(host.activity).spendCoins(dialog.price, null));
		assertEquals(0, host.coinBalance());
	}

	@Test
	public void aFailedSpendShowsTheErrorAndTheLevelStaysLocked() throws Exception {
		GameHost host = new GameHost();
		UnlockLevelDialog dialog = openUnlock(host, 20);
		// With the service offline the spend fails, so the error notice shows and the unlocked
		// level stays at 1.
		Tapjoy.online = false;
		dialog.unlockButton.performClick();
		assertTrue(errorShown(host));
		assertEquals(1, LevelTable.getInstance().getUnlockedLevel(0));
	}

	@Test
	public void earnMoreShowsTheOfferWall() throws Exception {
		GameHost host = new GameHost();
		UnlockLevelDialog dialog = openUnlock(host, 0);
		CoinManager coins = CoinManager.getInstance(host.activity);
		// Polls up to 500 times at 10 ms, about five seconds, for the offer placement's content
		// before clicking.
		for (int i = 0; i < 500 && !coins.placement.isContentReady(); i++)
			Thread.sleep(10);
		dialog.earnMoreButton.performClick();
		assertTrue(ShadowLog.getLogsForTag("Tapjoy").stream().anyMatch(log -> log.msg.equals("offer wall shown")));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void solvedLevelsEarnCoinsAndAFailedAwardWaitsInTheSavedGame() throws Exception {
		GameHost host = new GameHost();
		host.coinBalance();
		// The expected reward for solving level 1 at difficulty 0.
		int earned = BackgroundCache.getReward(1, 0, false);
		host.play(1, 0);
		host.solve();
		assertEquals(earned, host.coinBalance());
		boolean shown = false;
		for (Actor actor : host.view.frontActors)
			shown |= actor instanceof FadingButton && ("" + earned).equals(((FadingButton)actor).label);
		assertTrue(shown);

		// Offline, the level-2 reward cannot be awarded: the balance stays at the level-1 reward
		// and the level-2 reward waits in pendingCoins.
		Tapjoy.online = false;
		host.play(2, 0);
		host.solve();
		int pending = BackgroundCache.getReward(2, 0, false);
		assertEquals(earned, host.coinBalance());
		assertEquals(pending, CoinManager.getInstance(host.activity).pendingCoins);

		Tapjoy.online = true;
		// The restart pauses and stops the activity, which saves the pending coins, then starts
		// again with the singletons cleared and the service balance kept.
		host = host.restart();
		assertEquals(pending, SavedGame.load(host.activity).getPendingCoins());
		host.coinBalance();
		// After the balance arrives and one more coin is awarded, nothing is pending and the
		// balance holds both rewards plus the 1.
		CoinManager.getInstance(host.activity).awardCoins(1);
		assertEquals(0, CoinManager.getInstance(host.activity).pendingCoins);
		assertEquals(earned + pending + 1, host.coinBalance());
	}
}
