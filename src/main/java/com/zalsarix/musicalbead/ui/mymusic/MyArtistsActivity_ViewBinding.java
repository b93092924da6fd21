/*
 * Binds MyArtistsActivity's toolbar, view pager and tab layout, after the base panel binding has
 * bound its own views. unbind nulls these three fields and then calls the base unbind, reversing
 * the binding order. Both steps act on the same activity, and a second unbind throws.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

/**
 * Binds MyArtistsActivity's views and click handlers, and clears them again in unbind.
 */
public class MyArtistsActivity_ViewBinding extends BasePanelActivity_ViewBinding {
    private MyArtistsActivity target;

    @UiThread
    public MyArtistsActivity_ViewBinding(MyArtistsActivity target) {
        // With no root given, the lookup starts at the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyArtistsActivity_ViewBinding(MyArtistsActivity target, View source) {
        // The base binds first, and unbind below clears it last.
        super(target, source);

        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        // Each lookup throws if the id is absent or the view has another type, naming the field.
        target.mTabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabsLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        MyArtistsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so a repeated unbind is caught by the check above.
        this.target = null;

        target.mToolbar = null;
        target.mViewPager = null;
        target.mTabsLayout = null;

        super.unbind();
    }
}
