/*
 * Finds the two text fields and four buttons in a root view, stores the fields in the activity and
 * wires each button to its click method, then undoes both in unbind. Each button's view is kept so
 * unbind can remove its listener; unbind must follow the constructor and works only once.
 */
package com.zalsarix.musicalbead.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds LoginActivity's views and click handlers, and clears them again in unbind.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View viewBtnLogin;
    private View viewBtnForgotPassword;
    private View viewBtnGoogle;
    private View viewBtnFacebook;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root to search.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws with the given description when the id is absent or, for
        // typed lookups, of the wrong type.
        target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'mEtEmail'", EditText.class);
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'mEtPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnLogin, "method 'onLoginClicked'");
        // Kept so unbind can remove the listener.
        viewBtnLogin = view;
        // DebouncingOnClickListener ignores further clicks on any of these listeners until a
        // posted reset runs, so a double tap calls onLoginClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnForgotPassword, "method 'onForgotPasswordClicked'");
        viewBtnForgotPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgotPasswordClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnGoogle, "method 'onGoogleClicked'");
        viewBtnGoogle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoogleClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnFacebook, "method 'onFacebookClicked'");
        viewBtnFacebook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFacebookClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtEmail = null;
        target.mEtPassword = null;

        // Listeners are removed so the buttons no longer reach the activity through them.
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewBtnForgotPassword.setOnClickListener(null);
        viewBtnForgotPassword = null;
        viewBtnGoogle.setOnClickListener(null);
        viewBtnGoogle = null;
        viewBtnFacebook.setOnClickListener(null);
        viewBtnFacebook = null;
    }
}
