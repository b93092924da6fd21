/*
 * Reports whether the device has an active network that is connected.
 */
package com.zalsarix.musicalbead.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

  public static boolean isConnected(Context aContext) {
    ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo net = cm.getActiveNetworkInfo();
    // A missing active network counts as not connected.
    return net != null && net.isConnected();
  }
}
