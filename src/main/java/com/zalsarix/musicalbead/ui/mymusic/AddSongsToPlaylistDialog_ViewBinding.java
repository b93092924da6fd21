/*
 * Stores the dialog's song list and wires its Done and Cancel buttons to onDoneClick and
 * onCancelClick. The two button views are kept so unbind can detach their listeners. unbind clears
 * the field and both listeners, and it throws if called a second time.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds AddSongsToPlaylistDialog's views and click handlers, and clears them again in unbind.
 */
public class AddSongsToPlaylistDialog_ViewBinding implements Unbinder {
    private AddSongsToPlaylistDialog target;

    /**
     * Held so that unbind can remove the listener set below.
     */
    private View viewBtnOk;
    private View viewBtnCancel;

    @UiThread
    public AddSongsToPlaylistDialog_ViewBinding(final AddSongsToPlaylistDialog target, View source) {
        this.target = target;

        View view;
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btnOk, "method 'onDoneClick'");
        viewBtnOk = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread has run
        // again, so a double tap calls onDoneClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClick();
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
        AddSongsToPlaylistDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first, so a second unbind throws instead of clearing again.
        this.target = null;

        target.mList = null;

        // Detaching the listeners keeps a click after unbind from reaching the dialog.
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
