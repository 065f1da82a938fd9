/*
 * Turns two-finger touches into pinch zoom or twist rotation on a GameView by means of a small
 * state machine. A first finger arms it, a second finger records the start positions, the scale
 * and the angle, and later moves pick zoom (the finger distance changes by more than 20 px and
 * scale is not locked) or rotation (a turn of more than 5 degrees while settings and progress
 * allow rotation). Lifting a finger ends the gesture and finishes any rotation. handleTouch
 * returns true only when it has consumed the event.
 */
package com.sytevan.hardpuzzlehd;

import android.view.MotionEvent;

public class GestureHandler
{
	GameView view;
	/**
	 * Finger positions taken at the second finger's down; they give the reference vector for
	 * measuring the turn.
	 */
	float startX1, startY1, startX2, startY2;
	private float startScale, startAngle, startDistance;
	// 0 idle, 1 second finger down, 2 first finger down, 3 zooming, 4 rotating
	int state;
	
	public GestureHandler(GameView v)
	{
		view = v;
	}
	
	/**
	 * Returns in degrees the signed difference between the directions of the two vectors, each
	 * found with atan2.
	 */
	public float angleBetween(float x1, float y1, float x2, float y2)
	{
		return (float)(Math.atan2(x2, y2) - Math.atan2(x1, y1)) * 180 /
			(float)Math.PI;
	}
	
	public boolean handleTouch(TouchEvent event, GameSettings settings)
	{
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				state = 2;
				break;
			case MotionEvent.ACTION_UP:
				if (state == 4)
					view.finishRotation();
				state = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() < 2)
					break;
				float x1, y1, x2, y2;
				x1 = event.getX(0);
				y1 = event.getY(0);
				x2 = event.getX(1);
				y2 = event.getY(1);
				// Both tests run while undecided; the rotation test comes second, so when both
				// thresholds are passed on the same move rotation wins.
				if (state == 1)
				{
					float newDistance = (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
					if (Math.abs(newDistance - startDistance) > 20 && !view.isScaleLocked())
						state = 3;
					float angle = angleBetween(x2 - x1, y2 - y1, startX2 - startX1, startY2 - startY1);
					if (settings.rotationFlags[1] && Math.abs(angle) > 5 && GameProgress.getInstance(view.getContext()).canRotate())
						state = 4;
				}
				if (state == 4)
				{
					float angle = angleBetween(x2 - x1, y2 - y1, startX2 - startX1, startY2 - startY1);
					angle += startAngle;
					// Brings the angle into 0..360: for example a start of 10 and a turn of -30
					// give -20, which becomes 340.
					while (angle < 0)
						angle += 360;
					while (angle > 360)
						angle -= 360;
					view.setAngleInCurrent(angle);
					return true;
				}
				else if (state == 3)
				{
					float distance = (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
					// Below 10 px the fingers are treated as too close to measure. The scale is
					// startScale times the distance ratio, clamped to 0.3..3: starting at 200 px
					// with scale 1, a distance of 500 gives 2.5 and 700 gives 3.5, which is
					// clamped to 3.
					if (distance > 10)
					{
						float scale = distance * startScale / startDistance;
						if (scale > 3)
							scale = 3;
						if (scale < 0.3f)
							scale = 0.3f;
						view.setScaleFast(scale);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				x1 = event.getX(0);
				y1 = event.getY(0);
				x2 = event.getX(1);
				y2 = event.getY(1);
				startX1 = x1; startY1 = y1; startX2 = x2; startY2 = y2;
				startDistance = (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
				// Start values are taken only when the fingers are more than 10 px apart, and the
				// state moves to 1 only from the single-finger state 2.
				if (startDistance > 10)
				{
					if (state == 2)
						state = 1;
					startScale = view.getScale();
					startAngle = view.getCurrentAngle();
				}
				break;
			default: break;
		}
		return false;
	}
	
	/**
	 * Copies the raw action and each pointer's coordinates into a TouchEvent.
	 */
	TouchEvent copyTouchEvent(MotionEvent ev)
	{
		TouchEvent e2 = new TouchEvent();
		e2.xs = new float[ev.getPointerCount()];
		e2.ys = new float[ev.getPointerCount()];
		e2.action = ev.getAction();
		for (int i = 0; i < ev.getPointerCount(); i++)
		{
			e2.xs[i] = ev.getX(i);
			e2.ys[i] = ev.getY(i);
		}
		return e2;
	}

	public boolean isZooming() {
		return state == 3;
	}

	public boolean isRotating() {
		return state == 4;
	}

	/**
	 * True for down, move, up and pointer-down actions; any other action, such as pointer-up or
	 * cancel, gives false.
	 */
	public boolean isPointerDownAction(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
				return true;
			default:
				return false;
		}
	}
}
