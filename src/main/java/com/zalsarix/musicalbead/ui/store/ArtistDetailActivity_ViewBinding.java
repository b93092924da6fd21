/*
 * Binds ArtistDetailActivity's large name text, content scroll view and small progress bar, after
 * the base store detail binding has bound its views. unbind nulls these three fields and then
 * calls the base unbind, so clearing runs in reverse order. A second unbind throws.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.store.BaseStoreDetailActivity_ViewBinding;

/**
 * Binds ArtistDetailActivity's views and click handlers, and clears them again in unbind.
 */
public class ArtistDetailActivity_ViewBinding extends BaseStoreDetailActivity_ViewBinding {
    private ArtistDetailActivity target;

    @UiThread
    public ArtistDetailActivity_ViewBinding(ArtistDetailActivity target) {
        // With no root given, views are searched from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ArtistDetailActivity_ViewBinding(ArtistDetailActivity target, View source) {
        // The base binds first, so its fields exist before these are set.
        super(target, source);

        this.target = target;

        target.mTvBigName = Utils.findRequiredViewAsType(source, R.id.tvBigName, "field 'mTvBigName'", TextView.class);
        target.mNsvContent = Utils.findRequiredViewAsType(source, R.id.nsvContent, "field 'mNsvContent'", NestedScrollView.class);
        // Each lookup throws if the id is absent or the view has another type; the quoted text
        // names the field.
        target.mPbMiniLoading = Utils.findRequiredViewAsType(source, R.id.pbMiniLoading, "field 'mPbMiniLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ArtistDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before clearing, so a repeated unbind is caught by the check above.
        this.target = null;

        target.mTvBigName = null;
        target.mNsvContent = null;
        target.mPbMiniLoading = null;

        // The base clears its own fields last.
        super.unbind();
    }
}
