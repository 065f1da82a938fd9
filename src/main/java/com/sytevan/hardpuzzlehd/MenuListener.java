package com.sytevan.hardpuzzlehd;

/**
 * Receives the taps on the menu buttons; each button reports its own id.
 */
public interface MenuListener
{
	void onMenuAction(int action);
	void onButtonClick(int id);
}
