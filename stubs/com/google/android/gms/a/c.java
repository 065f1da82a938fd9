// Stand-in for Google Analytics (its obfuscated entry point), not the real library: it hands out
// one tracker per tracking id, and the trackers keep what they are sent.
package com.google.android.gms.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class c {
	private static final c instance = new c();
	private final Map<String, f> trackers = new HashMap<String, f>();

	public static c a(Context context) {
		return instance;
	}

	public synchronized f a(String trackingId) {
		if (!trackers.containsKey(trackingId))
			trackers.put(trackingId, new f());
		return trackers.get(trackingId);
	}
}
