package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

/**
 * Keeps a single background drawable in memory, keyed by level and theme.
 */
public class BackgroundCache
{
	static int getLevelCount()
	{
		return LevelTable.getInstance().getLevelCount();
	}
	private static int getResourceId(int level)
	{
		// first background drawable resource id
		return R.drawable.level_01 + (level - 1);
	}
	static int cachedLevel;
	static int cachedTheme;
	static BitmapDrawable cachedDrawable;
	/**
	 * Example: with 10 levels, mid is 5. Level 1 gets minPieces, level 6 and later get maxPieces.
	 * Math.max avoids dividing by zero with fewer than two levels.
	 */
	static int getPieceCount(int level, int diff)
	{
		// grows linearly up to the middle level, then stays at the maximum
		int clevel = level - 1;
		int mid = getLevelCount() / 2;
		int minPieces = DifficultyConfig.minPieces[diff];
		int maxPieces = DifficultyConfig.maxPieces[diff];
		if (clevel > mid)
			return maxPieces;
		return minPieces + (maxPieces - minPieces) * clevel / Math.max(1, mid);
	}
	static int getPrice(int level, int diff)
	{
		return getPieceCount(level, diff);
	}
	static int getReward(int level, int diff, boolean rotate)
	{
		// Example: a price of 120 gives 40 with rotation and 30 without.
		return getPrice(level, diff) / (rotate ? 3 : 4);
	}
	static BitmapDrawable loadBackground(Context c, int level)
	{
		GameSettings settings = GameSettings.getInstance(c);
		if (settings.theme == cachedTheme && level == cachedLevel)
			return cachedDrawable;
		// The old bitmap is dropped and collection requested before the next one is decoded.
		cachedDrawable = null;
		System.gc();
		// Resource ids are taken as consecutive per level, starting at level 1.
		cachedDrawable = (BitmapDrawable)c.getResources().getDrawable(getResourceId(level));
		cachedLevel = level;
		cachedTheme = settings.theme;
		return cachedDrawable;
	}
}
