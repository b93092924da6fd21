/*
 * Plain stand-in for Fabric (not served by the registries here; see README, "Stand-ins").
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts reporting kits; here it only logs which kits the app started.
 */
public class Fabric {

    public static void with(Context aContext, Object... aKits) {
        for (Object kit : aKits) {
            Log.i("Fabric", "kit started: " + kit.getClass().getSimpleName());
        }
    }
}
