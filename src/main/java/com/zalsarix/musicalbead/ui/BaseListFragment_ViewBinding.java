/*
 * Looks up the RecyclerView with id list inside the given root view, casts it and stores it in the
 * fragment's mList; unbind later sets that field back to null. Binding must come first, and unbind
 * works once.
 */
package com.zalsarix.musicalbead.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds BaseListFragment's views and click handlers, and clears them again in unbind.
 */
public class BaseListFragment_ViewBinding implements Unbinder {
    private BaseListFragment target;

    @UiThread
    public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseListFragment target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;

    }
}
