package com.zalsarix.musicalbead;

import android.Manifest;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.LocalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and in the start: the local server, what Android and the user do at
 * the app's start, and waiting for the app's calls to the server to come back to the main thread.
 */
final class Host {

    private static final long TIMEOUT_MILLIS = 10000;

    private Host() {
    }

    /**
     * Starts the server, grants storage, and installs the content provider that the manifest
     * declares to initialise the Facebook SDK, as Android does when the app starts.
     */
    static void start() {
        LocalServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalsarix.musicalbead.FacebookInitProvider");
    }

    /**
     * Runs the main looper until the condition holds.
     */
    static void await(Callable<Boolean> aCondition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (aCondition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("Timed out waiting for the app");
    }
}
