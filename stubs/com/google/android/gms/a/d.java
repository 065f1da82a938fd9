// Stand-in for the Google Analytics hit builders, not the real library: a for a screen view, b for
// an event (category, action, label), c for an exception (description).
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class d {
	public static class a {
		public Map<String, String> a() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}

	public static class b {
		private final Map<String, String> hit = new HashMap<String, String>();

		public b a(String category) {
			hit.put("category", category);
			return this;
		}

		public b b(String action) {
			hit.put("action", action);
			return this;
		}

		public b c(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> a() {
			hit.put("type", "event");
			return hit;
		}
	}

	public static class c {
		private final Map<String, String> hit = new HashMap<String, String>();

		public c a(String description) {
			hit.put("description", description);
			return this;
		}

		public Map<String, String> a() {
			hit.put("type", "exception");
			return hit;
		}
	}
}
