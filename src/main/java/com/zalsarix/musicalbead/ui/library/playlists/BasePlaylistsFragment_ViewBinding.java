/*
 * Assigns BasePlaylistsFragment's list and empty-view fields from the fragment's root view, and
 * routes taps on the create button to onCreateClick through a debouncing listener. unbind reverses
 * this. It clears target first, so a repeated call throws, then nulls both fields and detaches the
 * button's listener.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds BasePlaylistsFragment's views and click handlers, and clears them again in unbind.
 */
public class BasePlaylistsFragment_ViewBinding implements Unbinder {
    private BasePlaylistsFragment target;

    /**
     * Held only so unbind can take the listener off the create button.
     */
    private View viewBtnCreate;

    @UiThread
    public BasePlaylistsFragment_ViewBinding(final BasePlaylistsFragment target, View source) {
        this.target = target;

        View view;
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        // The empty_view id is bound to the field named empty as a plain View, so any widget type
        // satisfies the lookup.
        target.empty = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'empty'", View.class);
        view = Utils.findRequiredView(source, R.id.btnCreate, "method 'onCreateClick'");
        viewBtnCreate = view;
        // The debouncing listener ignores a repeat tap that arrives before the previous one is
        // handled, so one quick double tap calls onCreateClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BasePlaylistsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
        target.empty = null;

        viewBtnCreate.setOnClickListener(null);
        viewBtnCreate = null;
    }
}
