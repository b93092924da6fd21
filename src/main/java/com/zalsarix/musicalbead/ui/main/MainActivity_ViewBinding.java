/*
 * Looks up MainActivity's toolbar and drawer layout in a view tree and stores them in the
 * activity's fields, after the base panel binding has bound its own views. unbind nulls these two
 * fields and then lets the base clear its part. A binding can be unbound once; a second call
 * throws.
 */
package com.zalsarix.musicalbead.ui.main;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

/**
 * Binds MainActivity's views and click handlers, and clears them again in unbind.
 */
public class MainActivity_ViewBinding extends BasePanelActivity_ViewBinding {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // With no root given, views are searched from the window's decor view, so the activity's
        // content must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        // The base binding runs first, so its fields are filled before this class's.
        super(target, source);

        this.target = target;

        // ButterKnife's lookup throws if the id is absent or the view has another type; the quoted
        // text names the field in that message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mDrawerLayout = null;

        // This class's fields are cleared first and the base's last, the reverse of binding order.
        super.unbind();
    }
}
