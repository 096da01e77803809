// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): build a hit's parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    // screen view
    public static class a_2 {
        // build
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        // category
        public EventBuilder a(String category) {
            hit.put("&ec", category);
            return this;
        }

        // action
        public EventBuilder b(String action) {
            hit.put("&ea", action);
            return this;
        }

        // label
        public EventBuilder c(String label) {
            hit.put("&el", label);
            return this;
        }

        // build
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
