/*
 * Stores the dialog's list view and routes clicks on its Cancel button to onCancelClick. unbind
 * nulls the list, detaches the Cancel listener and throws if it has already run. No Done button is
 * bound here, so the list field and the cancel action are all this binding provides.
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
 * Binds PickAlbumForShareSongDialog's views and click handlers, and clears them again in unbind.
 */
public class PickAlbumForShareSongDialog_ViewBinding implements Unbinder {
    private PickAlbumForShareSongDialog target;

    /**
     * The Cancel view is kept so that unbind can remove its listener.
     */
    private View viewBtnCancel;

    @UiThread
    public PickAlbumForShareSongDialog_ViewBinding(final PickAlbumForShareSongDialog target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent or is not a RecyclerView; the quoted text names the field.
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
        viewBtnCancel = view;
        // Debounced, so a fast double tap calls onCancelClick once.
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
        PickAlbumForShareSongDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first, so a repeated unbind throws.
        this.target = null;

        target.mList = null;

        // Without this, a click after unbind would still reach the dialog.
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
