/*
 * Registered as activity lifecycle callbacks, it counts the activities between onActivityStarted
 * and onActivityStopped and raises a flag when that count reaches zero. The flag is read with
 * isWasInBackground and cleared with setWasInBackground(false), so whoever checks it must also
 * reset it. The other callbacks do nothing.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities. When the last one stops, the app went to the background, and the
 * flag stays raised until someone clears it.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between start and stop. When one activity opens another, the new one starts
     * before the old one stops, so the count stays above zero.
     */
    private int mStarted;
    private boolean mWasInBackground;

    public boolean isWasInBackground() {
        return mWasInBackground;
    }

    public void setWasInBackground(boolean aWasInBackground) {
        mWasInBackground = aWasInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        // Clamped at zero. A stop without a counted start, such as an activity started before
        // these callbacks were registered, would go from 0 to -1, and the next real background
        // would then be missed.
        if (mStarted <= 0) {
            mStarted = 0;
            mWasInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
