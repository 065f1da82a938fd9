package com.sytevan.hardpuzzlehd;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tapjoy.Tapjoy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
		this(true);
	}

	/**
	 * A new test starts with an empty coin ledger; a restart keeps it, as the service would.
	 */
	private GameHost(boolean newTest) {
		if (newTest)
			newTest();
		forgetSingletons();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = activity.board;
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		frames(1500);
	}

	/**
	 * Pauses the game, which saves it, and starts it again as a new process would.
	 */
	GameHost restart() {
		controller.pause().stop();
		return new GameHost(false);
	}

	static void newTest() {
		try {
			Field balance = Tapjoy.class.getDeclaredField("balance");
			balance.setAccessible(true);
			balance.set(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Tapjoy.online = true;
	}

	/**
	 * The game's singletons outlive a test in Robolectric's class loader; a new process has none.
	 */
	static void forgetSingletons() {
		try {
			for (Class<?> type : new Class<?>[] { GameProgress.class, GameSettings.class, LevelTable.class,
					CoinManager.class, Haptics.class, RemoteStats.class, InterstitialManager.class, SyncManager.class }) {
				Field field = type.getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		RemoteStats.bestSubmitted = false;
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
	 * A two-finger event; ACTION_POINTER_DOWN is given for the second finger.
	 */
	void touch(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
		}
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		if (action == MotionEvent.ACTION_POINTER_DOWN)
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Taps the middle of a button, then lets its animations run.
	 */
	void tap(int id) {
		Rect bounds = view.getButton(id).bounds;
		touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
		touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY());
		frames(1500);
	}

	GameProgress progress() {
		return GameProgress.getInstance(activity);
	}

	PuzzleBoard board() {
		return progress().getBoard();
	}

	/**
	 * Loads a level as the level select does and taps its panel away.
	 */
	void play(int level, int difficulty) {
		view.loadLevel(level, difficulty);
		frames(3000);
		tapBoard(5, 5);
		frames(1500);
	}

	void tapBoard(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	float screenX(float worldX) {
		return (worldX - board().panXAnim.getValue()) * view.getScale() + view.getWidth() / 2f;
	}

	float screenY(float worldY) {
		return (worldY - board().panYAnim.getValue()) * view.getScale() + view.getHeight() / 2f;
	}

	/**
	 * Drags a piece with a finger so that it ends at the given world point.
	 */
	void drag(Piece piece, float toX, float toY) {
		float x = screenX(piece.getX()), y = screenY(piece.getY());
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, screenX(toX), screenY(toY));
		touch(MotionEvent.ACTION_UP, screenX(toX), screenY(toY));
	}

	/**
	 * Moves a piece's group far from the others, so that no other piece lies under a finger on it
	 * or beside it.
	 */
	void isolate(Piece piece, float x, float y) {
		piece.getGroup().drag(x, y, piece.tween.getValue(), piece);
	}

	/**
	 * A piece and its east neighbour at angle 0, each moved away from the others.
	 */
	Piece[] pair() {
		for (Piece piece : pieces())
			if (piece.neighbors[3] != null) {
				piece.tween.reset(0);
				piece.neighbors[3].tween.reset(0);
				isolate(piece, -1000, -1000);
				isolate(piece.neighbors[3], -2000, -2000);
				return new Piece[] { piece, piece.neighbors[3] };
			}
		throw new AssertionError();
	}

	List<Piece> pieces() {
		return pieces(board());
	}

	/**
	 * Every piece of a board, found through the neighbours.
	 */
	static List<Piece> pieces(PuzzleBoard board) {
		List<Piece> found = new ArrayList<Piece>();
		found.add(board.getFirstPiece());
		for (int i = 0; i < found.size(); i++)
			for (Piece neighbor : found.get(i).neighbors)
				if (neighbor != null && !found.contains(neighbor))
					found.add(neighbor);
		return found;
	}

	/**
	 * Puts every piece but the last at home, then the player drags the last one into place.
	 */
	void solve() {
		board().solve();
		Piece last = null;
		for (Piece piece : pieces())
			if (last == null || piece.homeX + piece.homeY > last.homeX + last.homeY)
				last = piece;
		last.tween.reset(0);
		isolate(last, -1000, -1000);
		drag(last, last.homeX, last.homeY);
		frames(3000);
	}

	boolean shown(int id) {
		ButtonSprite button = view.getButton(id);
		return button.visibility.getTarget() == 1 && button.visibility.getValue() == 1;
	}

	/**
	 * Waits for the coin service's first answer, which comes on its own thread.
	 */
	int coinBalance() throws InterruptedException {
		CoinManager coins = CoinManager.getInstance(activity);
		for (int i = 0; i < 500 && coins.getCoinBalance() < 0; i++)
			Thread.sleep(10);
		// the pending coins go out just after the balance comes in
		Thread.sleep(50);
		return coins.getCoinBalance();
	}
}
