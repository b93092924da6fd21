/*
 * Binds StartActivity's view pager and page indicator, and routes the login and register buttons
 * to onLoginClicked and onRegisterClicked. There is no base binding, so unbind does all the
 * clearing itself: first the two fields, then the two button listeners. Only one unbind is
 * allowed; the second throws IllegalStateException.
 */
package com.zalsarix.musicalbead.ui.start;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;
import com.zalsarix.musicalbead.R;

/**
 * Binds StartActivity's views and click handlers, and clears them again in unbind.
 */
public class StartActivity_ViewBinding implements Unbinder {
    private StartActivity target;

    /**
     * The button views are held so that unbind can detach their listeners.
     */
    private View viewBtnLogin;
    private View viewBtnRegister;

    @UiThread
    public StartActivity_ViewBinding(StartActivity target) {
        // With no root given, the lookup starts at the window's decor view, so the content must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StartActivity_ViewBinding(final StartActivity target, View source) {
        this.target = target;

        View view;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        // Throws if the id is absent or the view is not a CirclePageIndicator, naming the field.
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
        view = Utils.findRequiredView(source, R.id.btnLogin, "method 'onLoginClicked'");
        viewBtnLogin = view;
        // Debounced: further clicks are ignored until the main thread has run again, so a double
        // tap calls onLoginClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onRegisterClicked'");
        viewBtnRegister = view;
        // The register button is debounced the same way.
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
        StartActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first, so a second unbind throws instead of clearing twice.
        this.target = null;

        target.mViewPager = null;
        target.mIndicator = null;

        // Detaching the listeners keeps clicks after unbind from reaching the activity.
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewBtnRegister.setOnClickListener(null);
        viewBtnRegister = null;
    }
}
