/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics is not served by the
 * registries here; see README, "Stand-ins"). Its trackers log what they are given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String aPropertyId) {
        return new Tracker(aPropertyId);
    }
}
