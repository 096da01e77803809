// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): hands out trackers and
// keeps which activity is being reported.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public final List<Tracker> trackers = new ArrayList<Tracker>();
    // the activity between its start and stop reports, else null
    public Activity activity;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    // reportActivityStart
    public void a(Activity activity) {
        this.activity = activity;
    }

    // reportActivityStop
    public void c(Activity activity) {
        this.activity = null;
    }
}
