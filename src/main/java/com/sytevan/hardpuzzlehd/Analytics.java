/*
 * Sends screen views, game events and error reports to one Google Analytics tracker held in static
 * state. Every method is synchronized on the class. Each method except startTracking does nothing
 * until startTracking has created the tracker, and that happens once per process. Level events
 * share one label pattern built from the difficulty and a zero-padded level number.
 */
package com.sytevan.hardpuzzlehd;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
	private static Tracker tracker;
	private static String versionName;
    /**
     * Holds the last error description sent, so an identical error that comes straight after it is
     * not sent again.
     */
    static String lastError = "";

    public static synchronized void logAdClicked() {
		logEvent("Ad", "add_clicked", "add_clicked");
	}
	
	public static synchronized void logLevelStart(int difficulty, int level) {
		// For difficulty 3 and level 7 the label is "start_d5#3_l07"; levels with three or more
		// digits are not padded.
		logEvent("Game", "start_level", "start_d5#" + difficulty + "_l" + String.format("%02d", level));
	}
	
	public static synchronized void startTracking(Context context) {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
			versionName = VersionInfo.getVersionName(context);
			tracker.setScreenName("hardpuzzlehd_started");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public static synchronized void logScreen(String screen) {
		if (tracker != null) {
			tracker.setScreenName(screen);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	public static synchronized void logEvent(String category, String action, String label) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		}
	}

    public static synchronized void logError(Throwable throwable, String errorInfo) {
        if(tracker != null) {
			// With a throwable the description is its toString, a colon, then errorInfo; without
			// one it is errorInfo alone.
			String message = ((throwable!=null) ? (throwable.toString() + ":") : "") + errorInfo;

			if(throwable!=null) {
				Log.e("Gr8Puzzle", "Exception:", throwable);
				throwable.printStackTrace();
			} else {
				Log.e("Gr8Puzzle", "Error: " + errorInfo);
			}

			// Only the immediately preceding error is compared, so two errors that alternate are
			// both sent every time.
			if(message.compareTo(lastError) == 0) {
				return;
			}

			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(message).build());

			lastError = message;
        }
    }

    public static synchronized void logLevelSolved(int difficulty, int level) {
		logEvent("Game", "level_solved", "solved_d5#" + difficulty + "_l" + String.format("%02d", level));
	}
	
	/**
	 * Unlike logScreen, this only sets the name for later hits and sends none itself.
	 */
	public static synchronized void setScreen(String screen) {
		if (tracker != null) {
			tracker.setScreenName(screen);
		}
	}
	
	public static synchronized void logLevelUnlocked(int difficulty, int level) {
		logEvent("Coins", "level_unlocked", "unlocked_d5#" + difficulty + "_l" + String.format("%02d", level));
	}
}
