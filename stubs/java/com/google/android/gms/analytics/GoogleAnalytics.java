package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (not served): hands out trackers that keep their hits in memory
 * and send nothing anywhere.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
