/*
 * Checks the ad banner's corner placement and slide animation, that interstitials show on level
 * loads after the first, and that screens, clicks, level events and an error reach the analytics
 * tracker. Each test builds a fresh GameHost and walks the menus with taps on ids 6, 10 and 17.
 * Results are read from the tracker's recorded hits or from log lines under the "Ads" tag.
 */
package com.sytevan.hardpuzzlehd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Interstitials are observed only through these log lines, so this count is what the
	 * assertions compare.
	 */
	private static long interstitials() {
		return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("interstitial shown")).count();
	}

	/**
	 * Lets the banner's timers, which run on real time, fire until done holds.
	 */
	private static void waitForBanner(GameHost host, BooleanSupplier done) throws InterruptedException {
		// Gives up after 50 rounds of 100 ms, about five seconds, and the assertion below then
		// fails if the condition still does not hold.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			// The real sleep lets the real-time timers fire; idling the main looper and drawing
			// frames then runs their posted work and moves the slide on.
			ShadowLooper.idleMainLooper();
			host.frames(1500);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theBannerSlidesAwayInThePuzzleAndInterstitialsShowOnLevelLoadsAfterTheFirst() throws Exception {
		GameHost host = new GameHost();
		AdBannerLayout banner = (AdBannerLayout)host.activity.adView;
		assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams)banner.getLayoutParams()).gravity);
		assertTrue(banner.isActive());
		host.tap(6);
		host.tap(10);
		host.tap(17);
		host.frames(3000);
		assertEquals(0, interstitials());
		// Tapping the board dismisses the level panel; in the puzzle the banner turns inactive and
		// slides up to a negative translation.
		host.tapBoard(5, 5);
		assertFalse(banner.isActive());
		waitForBanner(host, () -> banner.getTranslationY() < 0);

		// Back on the main menu the banner is active again and slides back to translation 0.
		host.view.showMainMenu();
		assertTrue(banner.isActive());
		waitForBanner(host, () -> banner.getTranslationY() == 0);

		// The first load, through the level select, showed no interstitial (count 0 above), so
		// this second load must show exactly one.
		host.view.loadLevel(2, 0);
		host.frames(1000);
		assertEquals(1, interstitials());
	}

	@Test
	public void screensLevelsClicksAndErrorsReachTheTracker() throws Exception {
		// Clears earlier hits so that the checks below see only what this test produces.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).newTracker("UA-00000000-0").hits;
		hits.clear();
		// a saved game cut short after its grid size
		DataOutputStream save = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput(SavedGame.FILE_NAME, Context.MODE_PRIVATE));
		// Loading this save at launch fails partway, and that failure is what the type=exception
		// hit checks.
		for (int value : new int[] { SavedGame.VERSION, 0, 0, 3, 3 })
			save.writeInt(value);
		save.close();
		GameHost host = new GameHost();
		host.tap(6);
		host.tap(10);
		host.tap(17);
		host.frames(3000);
		host.tapBoard(5, 5);
		host.solve();
		// Hits are matched by substring on the list's string form, so the order of the expected
		// entries is not checked.
		String seen = hits.toString();
		for (String expected : new String[] { "screen=Title_Screen", "label=btn_start_new_game", "label=select_level_1",
				"label=start_d5#0_l01", "label=solved_d5#0_l01", "screen=Level_Solved", "type=exception" })
			assertTrue(expected, seen.contains(expected));
	}
}
