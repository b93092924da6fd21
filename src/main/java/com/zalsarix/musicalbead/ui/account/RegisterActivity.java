/*
 * Checks the typed sign-up fields locally, builds a User from them and sends it to the auth
 * service's register call. The response goes to LoginActivity.AuthCallback with this activity, so
 * a successful registration ends the way a sign-in does. The progress indicator is shown just
 * before the request is queued.
 */
package com.zalsarix.musicalbead.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.api.ApiFactory;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.BaseActivity;

/**
 * Creates an account, then signs in as LoginActivity does.
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.etEmail)
    EditText mEtEmail;
    @BindView(R.id.etFirstName)
    EditText mEtFirstName;
    @BindView(R.id.etLastName)
    EditText mEtLastName;
    @BindView(R.id.etPassword)
    EditText mEtPassword;
    @BindView(R.id.etPasswordConfirm)
    EditText mEtPasswordConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come after setContentView, because the EditText fields are looked up in the
        // layout that call inflates. The click handler reads those fields.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnRegister)
    void onRegisterClicked() {
        // The email and names are trimmed, but the password is used as typed, so leading or
        // trailing spaces count toward its length and the match.
        String email = mEtEmail.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        // The checks run in order: empty, too short, then mismatch. The first one that fails shows
        // a long toast and returns, so no request is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            alert(getString(R.string.login_fields_required), Toast.LENGTH_LONG);
            return;
        }
        if (password.length() < Const.PASSWORD_LENGTH) {
            // The minimum length is passed into the message, so the toast names the number the
            // check uses.
            alert(getString(R.string.register_password_short, Const.PASSWORD_LENGTH), Toast.LENGTH_LONG);
            return;
        }
        if (!password.equals(mEtPasswordConfirm.getText().toString())) {
            alert(getString(R.string.register_password_mismatch), Toast.LENGTH_LONG);
            return;
        }
        User user = new User();
        user.setEmail(email);
        // The email also serves as the username. Both password fields carry the same value,
        // because the confirm check above has already passed.
        user.setUsername(email);
        user.setFirstName(mEtFirstName.getText().toString().trim());
        user.setLastName(mEtLastName.getText().toString().trim());
        user.setPassword1(password);
        user.setPassword2(password);
        showProgress();
        ApiFactory.getAuthService().register(user).enqueue(new LoginActivity.AuthCallback(this));
    }
}
