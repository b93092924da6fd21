/*
 * Binds LibrarySongsActivity's toolbar, tab and view pager fields after
 * BasePanelActivity_ViewBinding has bound the base views. unbind clears these fields and then
 * calls the base unbind, the reverse of the binding order. This class's own target reference makes
 * a repeated unbind throw at this level.
 */
package com.zalsarix.musicalbead.ui.library.songs;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

/**
 * Binds LibrarySongsActivity's views and click handlers, and clears them again in unbind.
 */
public class LibrarySongsActivity_ViewBinding extends BasePanelActivity_ViewBinding {
    private LibrarySongsActivity target;

    @UiThread
    public LibrarySongsActivity_ViewBinding(LibrarySongsActivity target) {
        // With no root given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LibrarySongsActivity_ViewBinding(LibrarySongsActivity target, View source) {
        // The base views are bound first because Java requires the super call before anything
        // else.
        super(target, source);

        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabsLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        LibrarySongsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTabsLayout = null;
        target.mViewPager = null;

        // The base unbind runs last, after this level's fields are cleared.
        super.unbind();
    }
}
