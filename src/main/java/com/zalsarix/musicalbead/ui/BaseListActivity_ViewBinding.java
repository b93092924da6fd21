/*
 * The ButterKnife binding for BaseListActivity. The constructor finds the toolbar and the list in
 * a root view and writes them into the activity's fields, and unbind sets them to null. Because it
 * extends the panel binding, the superclass binds its views first and is unbound last.
 */
package com.zalsarix.musicalbead.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

/**
 * Binds BaseListActivity's views and click handlers, and clears them again in unbind.
 */
public class BaseListActivity_ViewBinding extends BasePanelActivity_ViewBinding {
    private BaseListActivity target;

    @UiThread
    public BaseListActivity_ViewBinding(BaseListActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set when the binding is built.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseListActivity_ViewBinding(BaseListActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type. The
        // quoted field name goes into that message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BaseListActivity target = this.target;
        // A second unbind fails here, so super.unbind never runs twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mList = null;

        // Runs last, so this class's fields are cleared before the superclass's.
        super.unbind();
    }
}
