/*
 * Parallel tables indexed by difficulty 0–4; e.g. index 2 allows 20–60 pieces, rotatable.
 */
package com.sytevan.hardpuzzlehd;

public class DifficultyConfig extends ConfigBase {
	public static final int[] minPieces = new int[]{9, 30, 20, 60, 100};
	public static final int[] maxPieces = new int[]{30, 100, 60, 100, 150};
	public static final boolean[] rotatable = new boolean[]{false, false, true, true, true};
}
