/*
 * Sets AddToPlaylistDialog's list field from a given root view and routes taps on the new and
 * cancel buttons to onNewClick and onCancelClick through debouncing listeners. The only
 * constructor takes that root explicitly. unbind clears the field, detaches both listeners and
 * throws if it is called again.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds AddToPlaylistDialog's views and click handlers, and clears them again in unbind.
 */
public class AddToPlaylistDialog_ViewBinding implements Unbinder {
    private AddToPlaylistDialog target;

    /**
     * Both button views are held only so unbind can take their listeners off.
     */
    private View viewBtnNew;
    private View viewBtnCancel;

    @UiThread
    public AddToPlaylistDialog_ViewBinding(final AddToPlaylistDialog target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the error raised when no RecyclerView with
        // this id exists under the root.
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        // One local variable is reused for both buttons, so each view is saved to its own field
        // before the variable is reassigned.
        view = Utils.findRequiredView(source, R.id.btnNew, "method 'onNewClick'");
        viewBtnNew = view;
        // The debouncing listener ignores a tap that arrives before the previous one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNewClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddToPlaylistDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared, so a second call hits the check above
        // and throws.
        this.target = null;

        target.mList = null;

        // Both buttons lose their listeners, so neither can call into a dialog that has been
        // unbound.
        viewBtnNew.setOnClickListener(null);
        viewBtnNew = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
