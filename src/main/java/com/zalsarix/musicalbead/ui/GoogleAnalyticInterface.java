package com.zalsarix.musicalbead.ui;

/**
 * Both bases consult willTrackScreenName in onResume before reading getScreenName.
 */
public interface GoogleAnalyticInterface {

  /**
   * @return True if wanting to track screen name (setScreenName and send ScreenViewBuilder).
   */
  boolean willTrackScreenName();

  /**
   * Used when tracking the screen from onResume of {@link GoogleAnalyticFragment}
   * or {@link GoogleAnalyticBaseActivity}.
   *
   * @return screen name
   */
  String getScreenName();
}
