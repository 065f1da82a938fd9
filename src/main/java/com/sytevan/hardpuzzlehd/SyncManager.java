package com.sytevan.hardpuzzlehd;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the activity that the game's saved state belongs to; GameProgress holds this manager.
 */
public class SyncManager
{
	private static SyncManager instance;
	Activity activity;

	public static SyncManager getInstance(Context context) {
		if (instance == null)
			instance = new SyncManager();
		return instance;
	}

	public void register(Activity activity) {
		this.activity = activity;
	}
}
