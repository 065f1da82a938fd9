package com.sytevan.hardpuzzlehd;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tapjoy.Tapjoy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import standin.GlStandIn;

/**
 * Starts GameActivity under Robolectric and plays it as a device would: frames drawn through the
 * GL stand-in while the clock moves on, and taps on the buttons' bounds.
 */
class GameHost {
	final GL10 gl = GlStandIn.create();
	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameView view;

	GameHost() {
		forgetSingletons();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = activity.board;
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		frames(1500);
	}

	/**
	 * The game's singletons outlive a test in Robolectric's class loader; each test starts afresh.
	 */
	static void forgetSingletons() {
		try {
			for (Class<?> type : new Class<?>[] { GameProgress.class, GameSettings.class, LevelTable.class,
					CoinManager.class, Haptics.class, RemoteStats.class, InterstitialManager.class, SyncManager.class }) {
				Field field = type.getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			}
			Field balance = Tapjoy.class.getDeclaredField("balance");
			balance.setAccessible(true);
			balance.set(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Tapjoy.online = true;
		GameView.frameClock.tweens.clear();
	}

	/**
	 * Moves the clock on by millis, drawing a frame every 50 ms.
	 */
	void frames(long millis) {
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			view.onDrawFrame(gl);
		}
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Taps the middle of a button, then lets its animations run.
	 */
	void tap(int id) {
		Rect bounds = view.getScreen(id).bounds;
		touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
		touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
		frames(1500);
	}

	boolean shown(int id) {
		ButtonSprite button = view.getScreen(id);
		return button.visibility.getTarget() == 1 && button.visibility.getValue() == 1;
	}

	/**
	 * Waits for the coin service's first answer, which comes on its own thread.
	 */
	int coinBalance() throws InterruptedException {
		CoinManager coins = CoinManager.getInstance(activity);
		for (int i = 0; i < 100 && coins.getCoinBalance() < 0; i++)
			Thread.sleep(10);
		return coins.getCoinBalance();
	}
}
