/*
 * Connects ArtistsActivity's progress bar, no-data layout and message text to the views with
 * matching ids, and sends refresh clicks to onViewClicked, after the base class has done its own
 * binding. unbind clears these references and the click listener before calling the base unbind,
 * and it may run only once per binding.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BaseListActivity_ViewBinding;

public class ArtistsActivity_ViewBinding extends BaseListActivity_ViewBinding {
    private ArtistsActivity target;

    private View tvRefreshView;

    @UiThread
    public ArtistsActivity_ViewBinding(ArtistsActivity target) {
        // The window's decor view is used as the root for looking up the views.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ArtistsActivity_ViewBinding(final ArtistsActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup fails at bind time if the layout lacks the id or the view has
        // another type.
        target.mPbMiniLoading = Utils.findRequiredViewAsType(source, R.id.pbMiniLoading, "field 'mPbMiniLoading'", ProgressBar.class);
        target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'mLlNoData'", LinearLayout.class);
        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.tvRefresh, "method 'onViewClicked'");
        tvRefreshView = view;
        // The debouncing listener drops clicks that come in quick succession, so one tap starts
        // one reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ArtistsActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPbMiniLoading = null;
        target.mLlNoData = null;
        target.mTvMessage = null;

        // Removing the listener stops the refresh view from keeping a reference to the activity.
        tvRefreshView.setOnClickListener(null);
        tvRefreshView = null;

        super.unbind();
    }
}
