/*
 * Fills RegisterActivity's five EditText fields from a view tree and routes taps on the register
 * button to onRegisterClicked. The one-argument constructor uses the activity window's decor view
 * as that tree. The target and button references are kept so that unbind can undo exactly what the
 * constructor set, and only once.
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
 * Binds RegisterActivity's views and click handlers, and clears them again in unbind.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, and a null here marks the binding as already cleared.
     */
    private RegisterActivity target;

    /**
     * Held only so unbind can remove the listener set on it.
     */
    private View viewBtnRegister;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // The decor view is the root of the whole window, so any id in the activity's layout can
        // be found from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup takes the id, a description of the field for the error raised when the view
        // is missing, and the class the view must have.
        target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'mEtEmail'", EditText.class);
        target.mEtFirstName = Utils.findRequiredViewAsType(source, R.id.etFirstName, "field 'mEtFirstName'", EditText.class);
        target.mEtLastName = Utils.findRequiredViewAsType(source, R.id.etLastName, "field 'mEtLastName'", EditText.class);
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'mEtPassword'", EditText.class);
        target.mEtPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.etPasswordConfirm, "field 'mEtPasswordConfirm'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onRegisterClicked'");
        viewBtnRegister = view;
        // A debouncing listener ignores a repeat tap that arrives before the first one is handled,
        // so a quick double tap does not start two registrations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegisterClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // A second unbind throws instead of running again against fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtEmail = null;
        target.mEtFirstName = null;
        target.mEtLastName = null;
        target.mEtPassword = null;
        target.mEtPasswordConfirm = null;

        // The listener is detached so the button no longer holds a reference back to the activity.
        viewBtnRegister.setOnClickListener(null);
        viewBtnRegister = null;
    }
}
