// Stand-in for a Google Analytics tracker, not the real library: it keeps every hit it is sent,
// each with the screen that was set when it was sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screen;

	public synchronized void setScreenName(String screenName) {
		screen = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("screen", screen);
		hits.add(sent);
	}
}
