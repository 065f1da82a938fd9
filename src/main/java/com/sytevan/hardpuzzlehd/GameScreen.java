package com.sytevan.hardpuzzlehd;

import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen over the board: the title menu, the level select or a level panel. A new screen becomes
 * the active one, which sees button actions, keys and touches before the board.
 */
public abstract class GameScreen {
	protected GameView gameView;

	public GameScreen(GameView gameView) {
		this.gameView = gameView;
		gameView.activeScreen = this;
	}

	public abstract void dispose();

	public abstract void draw(GL10 gl, PointF size);

	public abstract void onResize(int width, int height);

	/**
	 * Returns true when the screen handled the button id.
	 */
	public abstract boolean handleAction(int action);

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean onTouch(MotionEvent event);
}
