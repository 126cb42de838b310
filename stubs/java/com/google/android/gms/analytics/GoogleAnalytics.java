/*
 * Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics (an analytics service, not
 * rebuilt here). The only served build that holds it, play-services-analytics 8.4.0, cannot load beside
 * play-services-basement 18. It hands out trackers that keep their settings and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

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
