// Stand-in for Google Analytics, not the real library: it hands out one tracker per tracking id,
// and the trackers keep what they are sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public synchronized Tracker newTracker(String trackingId) {
		if (!trackers.containsKey(trackingId))
			trackers.put(trackingId, new Tracker());
		return trackers.get(trackingId);
	}
}
