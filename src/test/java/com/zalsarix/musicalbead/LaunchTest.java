/*
 * Runs the launch screens under Robolectric and checks where each one sends the user. The first
 * test gives SplashActivity an app-link intent that carries an activation code and an album ID. It
 * checks that both values reach the StartActivity intent, then builds StartActivity from that same
 * intent and checks that Register forwards them unchanged to RegisterActivity. The second test
 * signs in first and expects the splash screen to go straight to MainActivity.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.zalsarix.musicalbead.ui.account.RegisterActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;
import com.zalsarix.musicalbead.ui.start.SplashActivity;
import com.zalsarix.musicalbead.ui.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch: SplashActivity routes a signed-out user to the welcome screen, which passes the
 * app link's activation code and album on to sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void grantStorage() {
        Host.start();
    }

    @Test
    public void signedOutAppLinkOpensWelcomeScreenWithLinkData() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.example/redirect/?activationCode=CODE7&albumID=42"));
        // setup() takes the activity through create, start and resume, so the splash screen has
        // already started its next screen when getNextStartedActivity reads it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CODE7", next.getStringExtra("com.zalsarix.musicalbead.EXTRA_ACTIVATION_CODE"));
        // The default of 0 differs from the expected 42, so a missing album extra fails here
        // instead of passing by accident.
        assertEquals(42, next.getIntExtra("com.zalsarix.musicalbead.EXTRA_ALBUM_ID", 0));
        assertTrue(splash.isFinishing());

        // Built from the captured intent, so StartActivity sees exactly the extras the splash
        // screen put in.
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertEquals("Login", ((Button) start.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Register", ((Button) start.findViewById(R.id.btnRegister)).getText().toString());

        Host.click(start.findViewById(R.id.btnRegister));
        Intent register = shadowOf(start).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("CODE7", register.getStringExtra("com.zalsarix.musicalbead.EXTRA_ACTIVATION_CODE"));
        assertEquals(42, register.getIntExtra("com.zalsarix.musicalbead.EXTRA_ALBUM_ID", 0));
    }

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() throws Exception {
        Host.signIn("demo@app.example", "demo-password");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks only that CLEAR_TOP is set; any other flags on the intent are left
        // unchecked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
