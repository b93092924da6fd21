/*
 * Binds the genres screen's toolbar, list, no-data box, message text and small progress bar on top
 * of the base panel binding. Clicks on the refresh text go to onViewClicked. unbind clears these
 * fields, detaches the refresh listener and then hands over to the base unbind; a second call
 * throws.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

/**
 * Binds GenresActivity's views and click handlers, and clears them again in unbind.
 */
public class GenresActivity_ViewBinding extends BasePanelActivity_ViewBinding {
    private GenresActivity target;

    /**
     * The refresh view is held so that unbind can remove its listener.
     */
    private View viewTvRefresh;

    @UiThread
    public GenresActivity_ViewBinding(GenresActivity target) {
        // With no root given, the lookup starts at the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GenresActivity_ViewBinding(final GenresActivity target, View source) {
        // The base binds first, and unbind clears it last.
        super(target, source);

        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The list field is found under the id list, not under an id named for the field.
        target.mRvGenres = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRvGenres'", RecyclerView.class);
        target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'mLlNoData'", LinearLayout.class);
        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
        target.mPbMiniLoading = Utils.findRequiredViewAsType(source, R.id.pbMiniLoading, "field 'mPbMiniLoading'", ProgressBar.class);
        // Throws if the refresh view is absent; the quoted text names the method in that message.
        view = Utils.findRequiredView(source, R.id.tvRefresh, "method 'onViewClicked'");
        viewTvRefresh = view;
        // Debounced: repeated taps before the main thread runs again call onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        GenresActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before clearing, so a second unbind throws.
        this.target = null;

        target.mToolbar = null;
        target.mRvGenres = null;
        target.mLlNoData = null;
        target.mTvMessage = null;
        target.mPbMiniLoading = null;

        // Detached before the base unbind, so no refresh click reaches the activity afterwards.
        viewTvRefresh.setOnClickListener(null);
        viewTvRefresh = null;

        // The base part is cleared after this class's own fields.
        super.unbind();
    }
}
