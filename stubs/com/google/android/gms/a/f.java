// Stand-in for a Google Analytics tracker, not the real library: it keeps every hit it is sent,
// each with the screen that was set when it was sent.
package com.google.android.gms.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screen;

	public synchronized void a(String screenName) {
		screen = screenName;
	}

	public synchronized void a(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("screen", screen);
		hits.add(sent);
	}
}
