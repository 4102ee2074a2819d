// Stand-in for Google Play services' HitBuilders: each builds the map of the fields set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Fields go under plain keys such as category and action, and no hit type is set; the Google
     * Analytics EventBuilder stores them under Measurement Protocol keys (&ec, &ea) and sets &t to
     * event.
     */
    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            // The real ScreenViewBuilder puts the hit type under &t, not type.
            fields.put("type", "screenview");
            return fields;
        }
    }
}
