/*
 * Moves a float from its current value to a target across a time window measured in wall-clock
 * milliseconds, optionally after a delay. Each update call advances the value. The pool is told
 * through onStarted when a run begins and through onFinished when it ends or is reset. At the end
 * the value snaps to the target, and then the listener fires.
 */
package com.sytevan.hardpuzzlehd;

public class Tween {
	private float value;
	private float target;
	private int easing;

	private long now;
	private long startTime;
	private long beginTime;
	private long endTime;
	private float startValue;
	private ResultCallback pool;
	private ResultCallback owner;
	private ResultListener listener;

	Tween(ResultCallback pool, float initialValue, int easing) {
		this.pool = pool;
		reset(initialValue);
		this.easing = easing;
	}
	
	public void update() {
		now = System.currentTimeMillis();
		// Before beginTime, during the delay, the value does not change.
		if (now >= beginTime) {
			if (now >= endTime) {
				now = endTime;
				value = target;
				// Unregisters before notifying, so a listener that starts a new animation
				// registers again with the pool.
				unregister();
				if (listener != null) { listener.onResult(this); }
				return;
			} else {
				// A zero duration never reaches this division, because now >= endTime already
				// holds when beginTime equals endTime.
				float t = now - beginTime;
				float d = endTime - beginTime;
				switch (easing) {
				case 1:
					// Square-root easing moves fast at first: a quarter of the time covers half
					// the distance.
					value = startValue + (target - startValue) * (float)Math.sqrt(t / d);
					break;
					
				default:
					value = startValue + (target - startValue) * t / d;
					break;
				}
			}
		}
	}
	
	public void reset(float initialValue) {
		startValue = initialValue;
		value = initialValue;
		target = initialValue;
		endTime = startTime = now = 0;
		unregister();
	}
	
	public void animateTo(float target, long duration) {
		animateWithDelay(target, 0, duration);
	}
	
	public void animateWithDelay(float target, long delay, long duration) {
		// Starts from the current value, so retargeting in the middle of an animation continues
		// without a jump.
		startValue = value;
		this.target = target;
		
		now =
		startTime =
		System.currentTimeMillis();
		
		beginTime = startTime + delay;
		endTime = beginTime + duration;
		register();
	}
	
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	public float getValue() {
		return value;
	}
	
	public float getTarget() {
		return target;
	}
	
	public void register() {
		// owner also serves as the registered flag, so onStarted is sent once per run however
		// often register is called.
		if (owner == null) {
			owner = pool; owner.onStarted(this);
		}
	}

	public void unregister() {
		if (owner != null) {
			owner.onFinished(this);
			owner = null;
		}
	}
}
