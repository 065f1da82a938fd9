package com.sytevan.hardpuzzlehd;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something drawn over the board in screen coordinates every frame until it fades out. Actors in
 * front are drawn after the others, so a full-screen fade dims the board but not them.
 */
public abstract class Actor
{
	protected GameView gameView;

	public Actor(GameView gameView, boolean front) {
		this.gameView = gameView;
		(front ? gameView.frontActors : gameView.backActors).add(this);
	}

	public abstract void draw(GL10 gl, PointF size);

	/**
	 * Stops drawing this actor. Subclasses animate first, then call this.
	 */
	public void fadeOut() {
		gameView.frontActors.remove(this);
		gameView.backActors.remove(this);
	}
}
