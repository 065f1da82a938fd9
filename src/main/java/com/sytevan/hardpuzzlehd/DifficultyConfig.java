package com.sytevan.hardpuzzlehd;

public class DifficultyConfig extends ConfigBase {
	/**
	 * Parallel arrays indexed by difficulty 0 to 4; keep equal lengths.
	 */
	public static final int[] costs = new int[]{9, 30, 20, 60, 100};
	public static final int[] rewards = new int[]{30, 100, 60, 100, 150};
	public static final boolean[] unlocked = new boolean[]{false, false, true, true, true};
}
