package com.zalsarix.musicalbead.ui.start.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Connects a WelcomeDialog to its views: the constructor fills mTvLogo and routes clicks on the
 * enjoy button to onEnjoy, and unbind reverses both. Each instance can be unbound once; a second
 * call throws IllegalStateException.
 */
public class WelcomeDialog_ViewBinding implements Unbinder {
    private WelcomeDialog target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View btnEnjoy;

    @UiThread
    public WelcomeDialog_ViewBinding(final WelcomeDialog target, View source) {
        this.target = target;

        View view;
        target.mTvLogo = Utils.findRequiredViewAsType(source, R.id.tvLogo, "field 'mTvLogo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnEnjoy, "method 'onEnjoy'");
        btnEnjoy = view;
        // The debouncing listener drops a repeat click that comes before the current click has
        // been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEnjoy();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WelcomeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are, so any later unbind sees null and throws.
        this.target = null;

        target.mTvLogo = null;

        btnEnjoy.setOnClickListener(null);
        btnEnjoy = null;
    }
}
