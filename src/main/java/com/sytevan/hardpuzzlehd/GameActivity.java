/*
 * Runs the puzzle game as a full-screen activity. onCreate sets up the shared singletons, wires
 * GameProgress to haptics and sync, and registers this activity as its listener; it then builds a
 * FrameLayout holding a GameView with an optional banner on top, and starts a new game or
 * continues the saved one. The progress callbacks save state and, when a level is solved, record
 * times and award coins. The pause, resume and stop hooks keep the timer, the listener
 * registration and the screen orientation in step with the activity lifecycle.
 */
package com.sytevan.hardpuzzlehd;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tapjoy.Tapjoy;

public class GameActivity extends Activity implements FeedbackListener
{
	FrameLayout container;
	GameView board;
	View adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// LevelTable is set up here, before anything in this activity calls
		// LevelTable.getInstance().
		LevelTable.init(this);
		RemoteStats.getInstance(this).fetchTimes();
		InterstitialManager.getInstance().initialize(this);
		InterstitialManager.getInstance().attach(this);
		Analytics.startTracking(this);
		CoinManager.getInstance(this);
		GameSettings settings = GameSettings.getInstance(this);
		Haptics.obtain(this).attach(this);
		SyncManager.getInstance(this).register(this);
		GameProgress progress = GameProgress.getInstance(this);
		progress.setHaptics(Haptics.obtain(this));
		progress.setSyncManager(SyncManager.getInstance(this));
		// The listener is removed in onPause and onStop and added again in onResume, so callbacks
		// only arrive while the activity is active.
		progress.addListener(this);
		
		container = new FrameLayout(this);
		board = new GameView(this);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		board.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The board goes in first so that a banner added later by refreshAdView is drawn above it.
		container.addView(board);
		refreshAdView();
		
		setContentView(container);
		// Either branch uses the currently selected image and difficulty from the settings.
		if (!progress.hasSavedGame())
			progress.newGame(this, settings.getSelectedImage(), settings.difficulty);
		else
			progress.continueGame(this, settings.getSelectedImage(), settings.difficulty);
		board.showMainMenu();
	}
	
	/**
	 * Removes any earlier banner before asking for a new one, so at most one banner sits in the
	 * container. A null banner leaves the board alone; otherwise the banner is wrap-content,
	 * pinned top-right and brought in front of the board.
	 */
	protected void refreshAdView()
	{
		if (adView != null)
			container.removeView(adView);
		adView = InterstitialManager.getInstance().createBanner(this, true);
		if (adView != null)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			adView.setLayoutParams(params);
			container.addView(adView);
			adView.bringToFront();
		}
	}
	
	@Override
	public void onScreenSizeChanged(int w, int h)
	{
		updateOrientation();
	}
	
	/**
	 * Orientation follows the shape of the current level's background: for example an 800x1280
	 * image asks for portrait, while a 1280x800 or a square image asks for landscape. The board
	 * then resizes its screens for the new shape.
	 */
	public void updateOrientation()
	{
		Drawable d = BackgroundCache.loadBackground(this, GameProgress.getInstance(this).getImageId());
		if (d.getIntrinsicHeight() > d.getIntrinsicWidth())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (d.getIntrinsicHeight() <= d.getIntrinsicWidth())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (board != null)
			board.resizeScreens();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Keys go to the board first; only keys it does not handle fall through to the default
		// Activity behaviour.
		if (board.onKeyDown(keyCode, msg))
			return true;
		return super.onKeyDown(keyCode, msg);
	}
	
	@Override
	public void onStateSaved()
	{
		GameProgress.getInstance(this).saveState();
	}
	
	@Override
	public void onGameFinished()
	{
		GameSettings settings = GameSettings.getInstance(this);
		LevelTable levels = LevelTable.getInstance();
		GameProgress progress = GameProgress.getInstance(this);
		// The timer is paused first so that the elapsed time read next is final; a lower time
		// counts as better.
		progress.pauseTimer();
		long points = progress.getElapsedTime();
		
		if (adView instanceof AdBannerLayout)
			((AdBannerLayout)adView).resume();
		
		// Table 1 holds the record that is compared for a remote submission, and a 0 there means
		// no record yet. In either case remote stats are contacted, either to submit the new time
		// or to refetch the times.
		long record = levels.scores.getScore(1, progress.difficulty, progress.level);
		if (points < record || record == 0)
			RemoteStats.getInstance(this).submitRecord(progress.difficulty, progress.level, (int)points);
		else
			RemoteStats.getInstance(this).fetchTimes();
		
		// Table 0 is the local best. It is replaced and both the scores and the settings are saved
		// only when the new time is lower or there was no best (0).
		long best = levels.scores.getScore(0, progress.difficulty, progress.level);
		if (points < best || best == 0)
		{
			levels.scores.setScore(0, progress.difficulty, progress.level, points);
			levels.scores.save(this);
			settings.save(this);
		}
		
		// A solved level earns coins and is logged.
		CoinManager.getInstance(this).awardCoins(BackgroundCache.getReward(progress.level, progress.difficulty, progress.canRotate()));
		Analytics.logLevelSolved(progress.difficulty, progress.level);
		
		if (board != null)
			board.showGameScreen();
	}

	@Override
	protected void onPause()
	{
		// Order matters: the timer stops before saveState so the saved time is final, and the
		// listener is removed so no callbacks reach a paused activity.
		GameProgress progress = GameProgress.getInstance(this);
		progress.pauseTimer();
		progress.removeListener(this);
		progress.saveState();
		progress.getBoard().recycleGroups();
		board.onPause();
		super.onPause();
	}
	
	public void pauseAd()
	{
		if (adView instanceof AdBannerLayout)
			((AdBannerLayout)adView).pause();
	}
	
	public void resumeAd()
	{
		if (adView instanceof AdBannerLayout)
			((AdBannerLayout)adView).resume();
	}

	/**
	 * Returns the banner's active state; without an AdBannerLayout banner it always returns false.
	 */
	public boolean canGoBack()
	{
		if (adView instanceof AdBannerLayout)
			return ((AdBannerLayout)adView).isActive();
		return false;
	}
	
	@Override
	protected void onResume()
	{
		GameProgress progress = GameProgress.getInstance(this);
		progress.resumeTimer();
		progress.addListener(this);
		// Re-applies the orientation for the current image, since the image may have changed while
		// the activity was away.
		updateOrientation();
		board.onResume();
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Tapjoy is told about the start and stop of each activity.
		Tapjoy.onActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		GameProgress.getInstance(this).removeListener(this);
		super.onStop();
		Tapjoy.onActivityStop(this);
	}
}
