/*
 * Base activity that logs each lifecycle step under the concrete class's simple name. On every
 * resume it registers itself as the application's active activity, and it sends an analytics
 * screen view if the subclass opts in. trackScreenName and trackEvent send hits through the
 * application's default tracker.
 */
package com.zalsarix.musicalbead.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.controller.util.MBLog;

public abstract class GoogleAnalyticBaseActivity extends AppCompatActivity implements GoogleAnalyticInterface {

  private static final String TAG = "MB.Activity";
  private static final String TAG_GA = "MB.GA";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MBLog.i(TAG, className() + ": onCreate");
  }

  @Override
  public void onStart() {
    super.onStart();

    MBLog.i(TAG, className() + ": onStart");
  }

  @Override
  public void onResume() {
    super.onResume();

    MBLog.i(TAG, className() + ": onResume");

    // This runs on every resume, before the screen is tracked.
    MBApplication.with().setActiveActivity(this);
    // willTrackScreenName returns false here, so only subclasses that override it send screen
    // views.
    if (willTrackScreenName()) {
      trackScreenName();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    MBLog.i(TAG, className() + ": onPause");
  }

  @Override
  public void onStop() {
    super.onStop();

    MBLog.i(TAG, className() + ": onStop");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    MBLog.i(TAG, className() + ": onDestroy");
  }

  /**
   * A null or empty name returns early without sending a hit. An anonymous subclass has an empty
   * simple name, so by default it is never tracked.
   */
  public void trackScreenName() {
    String screenName = getScreenName();
    if (TextUtils.isEmpty(screenName)) {
      return;
    }

    MBLog.i(TAG_GA, className() + ":trackScreenName = " + screenName);

    Tracker tracker = MBApplication.with().getDefaultTracker();
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * The event text becomes the action under the fixed category "Action"; null or empty events are
   * skipped.
   */
  public void trackEvent(String event) {
    if (TextUtils.isEmpty(event)) {
      return;
    }

    MBLog.i(TAG_GA, className() + ":trackEvent = " + event);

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
   * Defaults to the simple class name; for example, a subclass named Foo is tracked as "Foo".
   */
  @Override
  public String getScreenName() {
    return getClass().getSimpleName();
  }

  /**
   * Shows a toast with the given message and duration.
   */
  public void alert(CharSequence msg, int length) {
    Toast.makeText(this, msg, length).show();
  }

  protected String className() {
    return getClass().getSimpleName();
  }
}
