/*
 * Binds NewBeadsActivity's tab layout, view pager and toolbar on top of what the base panel
 * binding binds. unbind nulls these three fields and then calls the base unbind, so the subclass
 * part is cleared before the base part. A second unbind throws.
 */
package com.zalsarix.musicalbead.ui.newbeads;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

/**
 * Binds NewBeadsActivity's views and click handlers, and clears them again in unbind.
 */
public class NewBeadsActivity_ViewBinding extends BasePanelActivity_ViewBinding {
    private NewBeadsActivity target;

    @UiThread
    public NewBeadsActivity_ViewBinding(NewBeadsActivity target) {
        // With no root given, views are searched from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewBeadsActivity_ViewBinding(NewBeadsActivity target, View source) {
        // The base must bind first; unbind below clears it last.
        super(target, source);

        this.target = target;

        target.mTabsLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabsLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
        // Each lookup throws if the id is absent or the view has another type, naming the field.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        NewBeadsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before clearing, so the check above catches a repeated unbind.
        this.target = null;

        target.mTabsLayout = null;
        target.mViewPager = null;
        target.mToolbar = null;

        super.unbind();
    }
}
