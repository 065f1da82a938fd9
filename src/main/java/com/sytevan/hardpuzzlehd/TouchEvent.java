package com.sytevan.hardpuzzlehd;

/**
 * A copy of a MotionEvent's action and pointer coordinates, made by GestureHandler.copyTouchEvent.
 */
public class TouchEvent
{
	float[] xs;
	float[] ys;
	int action;

	public int getAction() {
		return action;
	}

	public int getPointerCount() {
		return xs.length;
	}

	public float getX(int pointer) {
		return xs[pointer];
	}

	public float getY(int pointer) {
		return ys[pointer];
	}
}
