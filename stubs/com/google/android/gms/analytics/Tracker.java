// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): keeps every hit sent, with the
// screen name set at the time.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    public final String trackingId;
    public boolean enabled;
    private final Map<String, String> params = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    // an enable switch
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    // set the screen name
    public void a(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        hits.add(sent);
    }
}
