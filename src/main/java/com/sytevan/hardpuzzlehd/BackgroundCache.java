package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

/**
 * Keeps a single background drawable in memory, keyed by level and theme.
 */
public class BackgroundCache
{
	static int getGridSize()
	{
		return LevelTable.getInstance().getLevelCount();
	}
	private static int getResourceId(int level)
	{
		// first background drawable resource id
		return 2130837850 + (level - 1);
	}
	static int cachedResId;
	static int cachedTheme;
	static BitmapDrawable cachedDrawable;
	/**
	 * Example: with 10 levels, mid is 5. Level 1 gets minSize, level 6 and later get maxSize.
	 * Math.max avoids dividing by zero with fewer than two levels.
	 */
	static int getCellSize(int level, int diff)
	{
		// grows linearly up to the middle level, then stays at the maximum
		int clevel = level - 1;
		int mid = getGridSize() / 2;
		int minSize = DifficultyConfig.costs[diff];
		int maxSize = DifficultyConfig.rewards[diff];
		if (clevel > mid)
			return maxSize;
		int pos = clevel;
		return minSize + (maxSize - minSize) * pos / Math.max(1, mid);
	}
	static int getScaledCellSize(int level, int diff)
	{
		int cell = getCellSize(level, diff);
		return cell;
	}
	static int getPieceSize(int level, int diff, boolean rotate)
	{
		// Example: a cell of 120 gives 40 with rotation and 30 without.
		return getScaledCellSize(level, diff) / (rotate ? 3 : 4);
	}
	static BitmapDrawable loadBackground(Context c, int level)
	{
		GameSettings settings = GameSettings.getInstance(c);
		if (settings.theme == cachedTheme && level == cachedResId)
			return cachedDrawable;
		// The old bitmap is dropped and collection requested before the next one is decoded.
		cachedDrawable = null;
		System.gc();
		// Resource ids are taken as consecutive per level, starting at level 1.
		cachedDrawable = (BitmapDrawable)c.getResources().getDrawable(getResourceId(level));
		cachedResId = level;
		cachedTheme = settings.theme;
		return cachedDrawable;
	}
}
