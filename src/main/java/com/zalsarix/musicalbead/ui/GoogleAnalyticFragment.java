/*
 * Base fragment that logs lifecycle steps from onCreate to onStop under the concrete class's
 * simple name. In onResume it sends an analytics screen view when the subclass opts in. Unlike the
 * activity base, it does not register anything with the application on resume.
 */
package com.zalsarix.musicalbead.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.controller.util.MBLog;

public abstract class GoogleAnalyticFragment extends Fragment implements GoogleAnalyticInterface {

  private static final String TAG = "MB.Fragment";
  private static final String TAG_GA = "MB.GA";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MBLog.i(TAG, getClass().getSimpleName() + ": onCreate");
  }

  @Override
  public void onStart() {
    super.onStart();

    MBLog.i(TAG, getClass().getSimpleName() + ": onStart");
  }

  @Override
  public void onResume() {
    super.onResume();

    MBLog.i(TAG, getClass().getSimpleName() + ": onResume");

    // Opt-in check; by default it is false, so nothing is sent.
    if (willTrackScreenName()) {
      trackScreenName();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    MBLog.i(TAG, getClass().getSimpleName() + ": onPause");
  }

  @Override
  public void onStop() {
    super.onStop();

    MBLog.i(TAG, getClass().getSimpleName() + ": onStop");
  }

  /**
   * Sends a screen view hit for getScreenName(); called from onResume when willTrackScreenName() is true.
   */
  public void trackScreenName() {
    String screenName = getScreenName();
    if (TextUtils.isEmpty(screenName)) {
      return;
    }

    MBLog.i(TAG_GA, getClass().getSimpleName() + ":trackScreenName = " + screenName);

    Tracker tracker = MBApplication.with().getDefaultTracker();
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * Same as the activity version: null or empty events are skipped, and the rest are sent as the
   * action of category "Action".
   */
  public void trackEvent(String event) {
    if (TextUtils.isEmpty(event)) {
      return;
    }

    MBLog.i(TAG_GA, getClass().getSimpleName() + ":trackEvent = " + event);

    Tracker tracker = MBApplication.with().getDefaultTracker();
    // Build and send an Event.
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("Action")
        .setAction(event)
        .build());
  }

  @Override
  public boolean willTrackScreenName() {
    return false;
  }

  /**
   * The simple class name is the default; an anonymous subclass yields an empty name, which
   * trackScreenName skips.
   */
  @Override
  public String getScreenName() {
    return getClass().getSimpleName();
  }
}
