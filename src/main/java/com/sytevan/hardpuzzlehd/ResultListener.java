/*
 * Receives a single onResult notification carrying the Tween concerned.
 */
package com.sytevan.hardpuzzlehd;

public interface ResultListener
{
	void onResult(Tween t);
}
