package com.sytevan.hardpuzzlehd;

/**
 * Events of the game in progress. Every method does nothing unless overridden, so a listener picks
 * the events it wants.
 */
public interface FeedbackListener
{
	/** A piece moved from one cell to another. */
	default void onMove(int fromCell, int toCell) {}
	/** Two groups of pieces joined and more than one group is left. */
	default void onJoined() {}
	default void onReset() {}
	/** A new puzzle image of this size was loaded. */
	default void onScreenSizeChanged(int width, int height) {}
	default void onStateSaved() {}
	/** The last join made the board one group. */
	default void onGameFinished() {}
}
