// Stand-in for the Google Analytics hit builders, not the real library: a screen view, an event
// (category, action, label) and an exception (description).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hits as maps under plain keys such as "type" and "category", not Google Analytics' own
 * parameter keys.
 */
public class HitBuilders {
	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			hit.put("type", "event");
			return hit;
		}
	}

	public static class ExceptionBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public ExceptionBuilder setDescription(String description) {
			hit.put("description", description);
			return this;
		}

		public Map<String, String> build() {
			hit.put("type", "exception");
			return hit;
		}
	}
}
