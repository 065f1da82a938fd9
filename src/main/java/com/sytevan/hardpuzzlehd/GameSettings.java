/*
 * Loads the settings once into a static instance from a private preferences file, using each
 * field's initial value as the default for a missing key, and save writes every field back under
 * the same keys. Callers change the fields directly and then call save; nothing is stored before
 * that.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's choices, kept in shared preferences.
 */
public class GameSettings
{
	private static final String PREFERENCES = "settings";
	static GameSettings instance;

	/** The selected difficulty, 0 to 4. */
	int difficulty;
	/** The selected level, 1-based. */
	int selectedImage = 1;
	/** Rotation by [0] buttons, [1] a two-finger twist, [2] a second tap. */
	boolean[] rotationFlags = { true, true, false };
	/** Next-level presses left before the promotion screen opens. */
	int levelsLeft = 10;
	int theme;
	/** The table background, 0 to 8. */
	int backgroundIndex;
	boolean soundEnabled = true;
	boolean historyEnabled;
	int adShowCount;

	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context is passed.
	 */
	public static GameSettings getInstance(Context context) {
		if (instance == null) {
			instance = new GameSettings();
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			// The difficulty is stored under "world"; renaming a key here or in save loses the
			// stored value.
			instance.difficulty = preferences.getInt("world", instance.difficulty);
			instance.selectedImage = preferences.getInt("image", instance.selectedImage);
			// Keys run from "rotation0" to "rotation2", one per flag, so the array's length sets
			// how many are read and written.
			for (int i = 0; i < instance.rotationFlags.length; i++)
				instance.rotationFlags[i] = preferences.getBoolean("rotation" + i, instance.rotationFlags[i]);
			instance.levelsLeft = preferences.getInt("levels", instance.levelsLeft);
			instance.theme = preferences.getInt("theme", instance.theme);
			instance.backgroundIndex = preferences.getInt("background", instance.backgroundIndex);
			instance.soundEnabled = preferences.getBoolean("sound", instance.soundEnabled);
			instance.historyEnabled = preferences.getBoolean("history", instance.historyEnabled);
			instance.adShowCount = preferences.getInt("ads", instance.adShowCount);
		}
		return instance;
	}

	public void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putInt("world", difficulty);
		editor.putInt("image", selectedImage);
		for (int i = 0; i < rotationFlags.length; i++)
			editor.putBoolean("rotation" + i, rotationFlags[i]);
		editor.putInt("levels", levelsLeft);
		editor.putInt("theme", theme);
		editor.putInt("background", backgroundIndex);
		editor.putBoolean("sound", soundEnabled);
		editor.putBoolean("history", historyEnabled);
		editor.putInt("ads", adShowCount);
		// apply updates the preferences in memory at once and writes to disk in the background,
		// without reporting a failure.
		editor.apply();
	}

	public int getSelectedImage() {
		return selectedImage;
	}

	/**
	 * mode must be 0, 1 or 2, or the array index throws.
	 */
	public boolean isRotationEnabled(int mode) {
		return rotationFlags[mode];
	}
}
