/*
 * Finds the fragment's tab layout in the given view and stores it in the fragment. unbind clears
 * it again, and a second unbind throws.
 */
package com.zalsarix.musicalbead.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds MainFragment's views and click handlers, and clears them again in unbind.
 */
public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbound; unbind checks this before clearing anything.
     */
    private MainFragment target;

    @UiThread
    public MainFragment_ViewBinding(MainFragment target, View source) {
        this.target = target;

        target.mTabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabsLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the field is cleared, so a later unbind fails fast instead of clearing
        // twice.
        this.target = null;

        target.mTabsLayout = null;

    }
}
