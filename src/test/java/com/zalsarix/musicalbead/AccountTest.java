/*
 * Drives LoginActivity and RegisterActivity under Robolectric against the local server. Text goes
 * in through type and taps through Host.click. Outcomes that wait on a server reply are polled on
 * the main looper until a toast or a started activity appears. The checks cover what lands in the
 * app's preferences, which screen opens next, and that failures leave the screen open with no
 * token stored.
 */
package com.zalsarix.musicalbead;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalsarix.musicalbead.ui.account.LoginActivity;
import com.zalsarix.musicalbead.ui.account.RegisterActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up and sign-in against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Host.start();
    }

    private static void type(Activity aActivity, int aId, String aText) {
        ((EditText) aActivity.findViewById(aId)).setText(aText);
    }

    /**
     * Compares only the newest toast, so an earlier toast with this text stops counting once a
     * later one replaces it.
     */
    private static void awaitToast(final String aText) {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return aText.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void registerSavesTheTokenAndUserAndOpensTheMainScreen() {
        // The album id extra goes into registration and is expected unchanged on the intent that
        // opens MainActivity.
        Intent link = new Intent().putExtra("com.zalsarix.musicalbead.EXTRA_ALBUM_ID", 3);
        final Activity activity = Robolectric.buildActivity(RegisterActivity.class, link).setup().get();
        type(activity, R.id.etEmail, "new.listener@app.example");
        type(activity, R.id.etFirstName, "New");
        type(activity, R.id.etLastName, "Listener");
        type(activity, R.id.etPassword, "long-enough");
        type(activity, R.id.etPasswordConfirm, "long-enough");
        Host.click(activity.findViewById(R.id.btnRegister));

        // Registration replies asynchronously, so this polls until some activity start is
        // recorded; peek leaves that start queued for the get below.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("com.zalsarix.musicalbead.EXTRA_ALBUM_ID", 0));
        // The saved auth token is expected to be 32 characters long, and the saved user to be the
        // one just typed in.
        assertEquals(32, MBApplication.with().getPreferences().getAuth().length());
        assertEquals("new.listener@app.example", MBApplication.with().getPreferences().getLoggedUser().getEmail());
        assertEquals("New", MBApplication.with().getPreferences().getLoggedUser().getFirstName());
    }

    @Test
    public void registerRefusesAShortPasswordBeforeAnyCall() {
        // The toast is asserted straight after the click with no waiting, so it must come from a
        // check run before any server reply; "short" has 5 characters, under the 8 the message
        // asks for.
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.etEmail, "short@app.example");
        type(activity, R.id.etPassword, "short");
        type(activity, R.id.etPasswordConfirm, "short");
        Host.click(activity.findViewById(R.id.btnRegister));

        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServerErrorAndStays() {
        // The email passed in EXTRA_EMAIL must already fill etEmail before anything is typed.
        Intent link = new Intent().putExtra(LoginActivity.EXTRA_EMAIL, "demo@app.example");
        Activity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        assertEquals("demo@app.example", ((EditText) activity.findViewById(R.id.etEmail)).getText().toString());
        type(activity, R.id.etPassword, "not-the-password");
        Host.click(activity.findViewById(R.id.btnLogin));

        // The toast carries the server's detail message as given.
        awaitToast("Unable to log in with provided credentials.");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty string shows that no token was stored after the failed login.
        assertEquals("", MBApplication.with().getPreferences().getAuth());
    }

    @Test
    public void passwordResetSendsTheMail() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.etEmail, "demo@app.example");
        Host.click(activity.findViewById(R.id.btnForgotPassword));

        awaitToast("We sent you a mail to reset your password");
    }

    @Test
    public void cancellingGoogleSignInLeavesTheLoginScreenAsItWas() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.click(activity.findViewById(R.id.btnGoogle));
        // The Google button starts an activity for a result; its intent is kept so the cancel can
        // be answered to it.
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The user closes Google's sign-in screen, which answers with the cancel status.
        shadowOf(activity).receiveResult(google, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));

        // A cancel must show no toast at all and keep the login screen open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
