/*
 * Signs a user in by sending either an email and password or a Google ID token or Facebook access
 * token to the server's auth service. Every sign-in request is handled by AuthCallback, which
 * saves the returned key, fetches the user with me(), stores it and replaces the task with
 * MainActivity, forwarding an activation code and album id from this screen's intent. Google
 * results return through onActivityResult under a fixed request code, and every other result is
 * handed to the Facebook callback manager, which calls the Facebook callback registered in
 * onCreate. A password-reset request can also be sent for the entered email.
 */
package com.zalsarix.musicalbead.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.controller.api.ErrorResponse;
import com.zalsarix.musicalbead.controller.api.MBCallback;
import com.zalsarix.musicalbead.model.api.Login;
import com.zalsarix.musicalbead.model.api.PasswordResetRequest;
import com.zalsarix.musicalbead.model.api.SocialLogin;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseActivity;
import com.zalsarix.musicalbead.ui.main.MainActivity;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Signs in with email and password, or with Google or Facebook, then opens the main screen.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Email placed in the field when the screen opens.
     */
    public static final String EXTRA_EMAIL = "com.zalsarix.musicalbead.EXTRA_EMAIL";
    /**
     * The activation code and album id are only read from this screen's intent and passed on to
     * MainActivity after sign-in.
     */
    static final String EXTRA_ACTIVATION_CODE = "com.zalsarix.musicalbead.EXTRA_ACTIVATION_CODE";
    static final String EXTRA_ALBUM_ID = "com.zalsarix.musicalbead.EXTRA_ALBUM_ID";
    /**
     * Request code that marks Google sign-in results in onActivityResult.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    @BindView(R.id.etEmail)
    EditText mEtEmail;
    @BindView(R.id.etPassword)
    EditText mEtPassword;

    private GoogleApiClient mGoogleApiClient;
    private CallbackManager mFacebookCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        mEtEmail.setText(getIntent().getStringExtra(EXTRA_EMAIL));

        // Asks Google for an ID token aimed at the server's client id and for the email; the ID
        // token is what signInWithSocial sends.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id)).requestEmail().build();
        // Auto-manage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();

        // The manager only delivers Facebook results when onActivityResult forwards them to it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult aResult) {
                signInWithSocial("facebook", aResult.getAccessToken().getToken());
            }

            // A cancelled Facebook login changes nothing.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException aError) {
                alert(aError.getMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    @OnClick(R.id.btnLogin)
    void onLoginClicked() {
        // The email is trimmed, but the password is sent exactly as typed.
        String email = mEtEmail.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        // Both fields must be filled before any request; otherwise only a message shows.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            alert(getString(R.string.login_fields_required), Toast.LENGTH_LONG);
            return;
        }
        showProgress();
        // The same AuthCallback handles email and social sign-in.
        ApiFactory.getAuthService().login(new Login(email, password)).enqueue(new AuthCallback(this));
    }

    @OnClick(R.id.btnForgotPassword)
    void onForgotPasswordClicked() {
        String email = mEtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            alert(getString(R.string.login_email_required), Toast.LENGTH_LONG);
            return;
        }
        showProgress();
        // The reset request only reports the outcome; the screen stays open either way.
        ApiFactory.getAuthService().resetPassword(new PasswordResetRequest(email)).enqueue(new MBCallback<Void>() {
            @Override
            public void onSuccess(Response<Void> response, Call<Void> call) {
                hideProgress();
                alert(getString(R.string.login_reset_sent), Toast.LENGTH_LONG);
            }

            @Override
            public void onError(ErrorResponse errorResponse, Call<Void> call) {
                hideProgress();
                alert(errorResponse.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onFail(Throwable t, Call<Void> call) {
                hideProgress();
                alert(t.getMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    @OnClick(R.id.btnGoogle)
    void onGoogleClicked() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), REQUEST_GOOGLE_SIGN_IN);
    }

    @OnClick(R.id.btnFacebook)
    void onFacebookClicked() {
        // Asks for the email read permission; the result comes back through the callback
        // registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is handled here; every other result goes to the Facebook
        // manager.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A missing result or account falls through to the status check; a null result shows
            // nothing.
            GoogleSignInAccount account = result == null ? null : result.getSignInAccount();
            if (account != null) {
                signInWithSocial("google", account.getIdToken());
            } else if (result != null && result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // A cancel leaves the screen as it was; other failures show their message.
                alert(result.getStatus().getStatusMessage(), Toast.LENGTH_LONG);
            }
        } else {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the token that Google or Facebook gave to the server, which signs the user in.
     */
    void signInWithSocial(String aSocial, String aToken) {
        showProgress();
        ApiFactory.getAuthService().loginWithSocial(aSocial, new SocialLogin(aToken)).enqueue(new AuthCallback(this));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult aResult) {
        // Google client connection failures are only shown as a message.
        alert(aResult.getErrorMessage(), Toast.LENGTH_LONG);
    }

    /**
     * Saves the token that sign-up or sign-in returned, then the user it belongs to, and opens the
     * main screen with the app link's activation code and album.
     */
    static class AuthCallback extends MBCallback<com.zalsarix.musicalbead.model.api.Auth> {
        /**
         * Held so the callback can hide progress, alert, read the launching intent and finish the
         * screen; as a static class it refers to no enclosing activity.
         */
        private final BaseActivity mActivity;

        AuthCallback(BaseActivity aActivity) {
            mActivity = aActivity;
        }

        @Override
        public void onSuccess(Response<com.zalsarix.musicalbead.model.api.Auth> response,
                              Call<com.zalsarix.musicalbead.model.api.Auth> call) {
            // The key is saved before me() is enqueued, and the screen leaves only when that
            // second request succeeds.
            MBApplication.with().getPreferences().saveAuth(response.body().getKey());
            ApiFactory.getAuthService().me().enqueue(new MBCallback<User>() {
                @Override
                public void onSuccess(Response<User> response, Call<User> call) {
                    mActivity.hideProgress();
                    MBApplication.with().getPreferences().saveLoggedUser(response.body());
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    // New task plus clear task removes the login screen and any others from the
                    // back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Missing extras forward as a null code and album id 0.
                    intent.putExtra(EXTRA_ACTIVATION_CODE, mActivity.getIntent().getStringExtra(EXTRA_ACTIVATION_CODE));
                    intent.putExtra(EXTRA_ALBUM_ID, mActivity.getIntent().getIntExtra(EXTRA_ALBUM_ID, 0));
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }

                @Override
                public void onError(ErrorResponse errorResponse, Call<User> call) {
                    // Failures of the me() request reuse the outer handlers, which do not read the
                    // null call.
                    AuthCallback.this.onError(errorResponse, null);
                }

                @Override
                public void onFail(Throwable t, Call<User> call) {
                    AuthCallback.this.onFail(t, null);
                }
            });
        }

        @Override
        public void onError(ErrorResponse errorResponse, Call<com.zalsarix.musicalbead.model.api.Auth> call) {
            // Progress started by the caller is hidden on every failure path.
            mActivity.hideProgress();
            mActivity.alert(errorResponse.toString(), Toast.LENGTH_LONG);
        }

        @Override
        public void onFail(Throwable t, Call<com.zalsarix.musicalbead.model.api.Auth> call) {
            mActivity.hideProgress();
            mActivity.alert(t.getMessage(), Toast.LENGTH_LONG);
        }
    }
}
