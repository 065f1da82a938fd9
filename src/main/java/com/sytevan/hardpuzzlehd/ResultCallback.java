/*
 * Callbacks for a Tween, one when it starts and one when it finishes.
 */
package com.sytevan.hardpuzzlehd;

public interface ResultCallback
{
	void onStarted(Tween t);
	void onFinished(Tween t);
}
