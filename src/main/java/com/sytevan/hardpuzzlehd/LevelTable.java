package com.sytevan.hardpuzzlehd;

import android.content.Context;

/**
 * The levels of every difficulty: how many there are, which are unlocked and their best times.
 * The unlocked counts are ScoreStore's counters, one per difficulty, saved with the times.
 */
public class LevelTable
{
	private static final int LEVEL_COUNT = 20;
	static LevelTable instance;
	/** [0] your best, [1] the world's best, each [difficulty][level] in milliseconds. */
	ScoreStore scores = new ScoreStore();

	public static void init(Context context) {
		instance = new LevelTable();
		instance.scores.load(context);
	}

	public static LevelTable getInstance() {
		return instance;
	}

	public int getLevelCount() {
		return LEVEL_COUNT;
	}

	/**
	 * The 0-based index of the first locked level.
	 */
	public int getUnlockedLevel(int difficulty) {
		return scores.counters[difficulty];
	}

	/**
	 * Unlocks the levels up to level, 1-based.
	 */
	public void unlockLevel(int difficulty, int level, Context context) {
		if (scores.counters[difficulty] < level)
			scores.counters[difficulty] = level;
		scores.save(context);
	}

	/**
	 * What the stats server is told of the table.
	 */
	public String getRequestParams() {
		return "&levels=" + LEVEL_COUNT;
	}
}
