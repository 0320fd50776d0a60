// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics. The real one
// sends its hits to Google's Analytics servers, which no machine here can reach. This one
// hands out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        // Tracking id dropped, unlike real trackers.
        return new Tracker();
    }
}
