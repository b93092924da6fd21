package com.zalsarix.musicalbead;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.player.MusicService;
import com.zalsarix.musicalbead.model.api.Login;
import com.zalsarix.musicalbead.ui.start.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and in the start: the local server, what Android and the user do at
 * the app's start, and waiting for the app's calls to the server to come back to the main thread.
 */
final class Host {

    private static final long TIMEOUT_MILLIS = 10000;
    static final int TONE_MILLIS = 1000;
    private static final long STEP_MILLIS = 20;

    private Host() {
    }

    /**
     * Starts the server with its seed data, grants storage, and installs the content provider that
     * the manifest declares to initialise the Facebook SDK, as Android does when the app starts.
     */
    static void start() {
        LocalServer.ensureStarted();
        LocalServer.resetData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalsarix.musicalbead.FacebookInitProvider");
        // Every sound the app plays is one of the server's one-second tones.
        ShadowMediaPlayer.setMediaInfoProvider(aDataSource -> new ShadowMediaPlayer.MediaInfo(TONE_MILLIS, 0));
    }

    /**
     * Signs in through the app's API client and keeps the token and user, as LoginActivity does.
     */
    static void signIn(String aEmail, String aPassword) throws Exception {
        String key = ApiFactory.getAuthService().login(new Login(aEmail, aPassword)).execute().body().getKey();
        MBApplication.with().getPreferences().saveAuth(key);
        MBApplication.with().getPreferences().saveLoggedUser(ApiFactory.getAuthService().me().execute().body());
    }

    /**
     * A bead's tag held to the phone: Android starts SplashActivity with it.
     */
    static Activity scanTag(String aUid) {
        return Robolectric.buildActivity(SplashActivity.class, tagIntent(aUid)).setup().get();
    }

    /**
     * The intent with which Android hands a scanned tag to the app.
     */
    static Intent tagIntent(String aUid) {
        byte[] id = new BigInteger(aUid, 16).toByteArray();
        if (id.length > aUid.length() / 2) {
            id = Arrays.copyOfRange(id, 1, id.length);
        }
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
    }

    /**
     * Binds MusicService the way Android does when an activity asks for it.
     */
    static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        return service;
    }

    /**
     * Runs the services the app started, each on its own worker thread as Android does, until
     * the condition holds.
     */
    static void runServicesUntil(Callable<Boolean> aCondition) {
        final Application app = RuntimeEnvironment.getApplication();
        final List<Intent> started = new ArrayList<>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                    started.add(intent);
                    if (intent.getComponent() == null) {
                        // Another app's service (Google Play services), which this host lacks.
                        continue;
                    }
                    Class<?> type = Class.forName(intent.getComponent().getClassName());
                    if (IntentService.class.isAssignableFrom(type)) {
                        @SuppressWarnings("unchecked")
                        Class<IntentService> serviceClass = (Class<IntentService>) type;
                        Robolectric.buildIntentService(serviceClass, intent).create().startCommand(0, started.size());
                    }
                }
                return aCondition.call();
            }
        });
    }

    /**
     * Runs the services as runServicesUntil does, and for at least the given time, so that what
     * they do after the condition holds is done too.
     */
    static void runServicesFor(long aMillis, Callable<Boolean> aCondition) {
        final long end = System.currentTimeMillis() + aMillis;
        runServicesUntil(() -> aCondition.call() && System.currentTimeMillis() > end);
    }

    /**
     * Taps a view as a user does: the click, then the main looper runs what it posted (ButterKnife
     * takes clicks again only after that).
     */
    static void click(View aView) {
        aView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Touches the middle of the view as a finger does, through the window that shows it, once
     * the lists that hold it are scrolled to show it; then the main looper runs what the touch
     * posted.
     */
    static void touch(View aView) {
        aView.requestRectangleOnScreen(new Rect(0, 0, aView.getWidth(), aView.getHeight()), true);
        int[] middle = onScreen(aView);
        long time = SystemClock.uptimeMillis();
        View root = aView.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, middle[0], middle[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, middle[0], middle[1], 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks that the view shows with room within its window, and returns its middle there.
     */
    static int[] onScreen(View aView) {
        int[] location = new int[2];
        aView.getLocationInWindow(location);
        View root = aView.getRootView();
        assertTrue("not shown with room on the screen", aView.isShown() && aView.getWidth() > 0
                && aView.getHeight() > 0 && location[0] >= 0 && location[1] >= 0
                && location[0] + aView.getWidth() <= root.getWidth()
                && location[1] + aView.getHeight() <= root.getHeight());
        return new int[] {location[0] + aView.getWidth() / 2, location[1] + aView.getHeight() / 2};
    }

    /**
     * Picks the item of the screen's options menu, and returns the screen that it starts.
     */
    static Intent openFromMenu(Activity aActivity, int aItem, Class<?> aScreen) {
        shadowOf(aActivity).clickMenuItem(aItem);
        Intent intent = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(aScreen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * @return the titles of the list's rows that are laid out
     */
    static List<String> titles(RecyclerView aList) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < aList.getChildCount(); i++) {
            titles.add(((TextView) aList.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Draws every window once, as the screen does on each frame; views that animate by scrolling
     * (the sliding panel) move on only then.
     */
    static void drawFrame() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.getWidth() > 0) {
                root.draw(new Canvas());
            }
        }
    }

    /**
     * Runs the main looper, with the time passing, until the condition holds.
     */
    static void await(Callable<Boolean> aCondition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (System.currentTimeMillis() < end) {
                // The app's clock moves on with the real one, so its delayed work runs too.
                ShadowLooper.idleMainLooper(STEP_MILLIS, TimeUnit.MILLISECONDS);
                drawFrame();
                if (aCondition.call()) {
                    return;
                }
                Thread.sleep(STEP_MILLIS);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("Timed out waiting for the app");
    }
}
