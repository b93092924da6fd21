/*
 * Looks up the dialog's message text and progress bar in the given root view and stores them in
 * the dialog's fields. unbind nulls both fields so the dialog stops holding the views. A lookup
 * throws an exception naming the field when its id is absent or the view has another type.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds BeadProgressDialog's views and click handlers, and clears them again in unbind.
 */
public class BeadProgressDialog_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared, so a second unbind
     * throws.
     */
    private BeadProgressDialog target;

    @UiThread
    public BeadProgressDialog_ViewBinding(BeadProgressDialog target, View source) {
        this.target = target;

        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BeadProgressDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvMessage = null;
        target.mProgressBar = null;

    }
}
