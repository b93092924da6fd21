package com.zalsarix.musicalbead.controller.util;

import android.content.Context;
import android.widget.Toast;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.util.NetworkUtil;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Connectivity check and the HTTP client for song file downloads.
 */
public class CommonUtil {

    private static final int DOWNLOAD_TIMEOUT = 120;
    private static OkHttpClient sClient;

    /**
     * Tells the user when the device is offline.
     *
     * @return true when online
     */
    public static boolean checkInternetConnection(Context aContext) {
        if (NetworkUtil.isConnected(aContext)) {
            return true;
        }
        Toast.makeText(aContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The client for song files: plain, with long timeouts and without the body logging of the
     * API client, which would buffer whole files.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
