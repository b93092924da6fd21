package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarix.musicalbead.ui.start.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the Robolectric host (see README): starts the local server, launches
 * SplashActivity with the launcher intent, or with the app link given as -Dstart.link or the bead
 * tag id given as -Dstart.tag, follows the activities the app starts and prints each screen with
 * its visible texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() {
        Host.start();
        Host.bindMusicService();
        String link = System.getProperty("start.link", "");
        String tag = System.getProperty("start.tag", "");
        Intent intent = !tag.isEmpty() ? Host.tagIntent(tag) : link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + activity.getClass().getName() + texts);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent aIntent) {
        try {
            return (Class<? extends Activity>) Class.forName(aIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View aView, StringBuilder aTexts) {
        if (!aView.isShown()) {
            return;
        }
        if (aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
            aTexts.append("\n  [").append(((TextView) aView).getText()).append(']');
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                collect(((ViewGroup) aView).getChildAt(i), aTexts);
            }
        }
    }
}
