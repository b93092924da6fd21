/*
 * Plain stand-in for Google Analytics' Tracker (see README, "Stand-ins"): it logs the screen
 * names and hits it is given.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits for one property; here a hit is a log line.
 */
public class Tracker {

    private final String mPropertyId;
    private String mScreenName;

    Tracker(String aPropertyId) {
        mPropertyId = aPropertyId;
    }

    public void setScreenName(String aScreenName) {
        mScreenName = aScreenName;
    }

    public void send(Map<String, String> aHit) {
        Log.i("Analytics", mPropertyId + " screen=" + mScreenName + " hit=" + aHit);
    }
}
