/*
 * Connects BaseStoreDetailActivity's annotated view fields and click methods to its layout, after
 * the parent binding has connected BasePanelActivity's. Every view is required, so a missing id or
 * a wrong view type fails at bind time with a message naming the field. Taps on Play All and
 * Refresh pass through DebouncingOnClickListener to onPlayAllClicked and onViewClicked. unbind
 * clears the fields and listeners, then the parent's.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

public class BaseStoreDetailActivity_ViewBinding extends BasePanelActivity_ViewBinding {
  private BaseStoreDetailActivity target;

  /**
   * Both of these are kept only so unbind can detach their click listeners.
   */
  private View playAllView;

  private View refreshView;

  @UiThread
  public BaseStoreDetailActivity_ViewBinding(BaseStoreDetailActivity target) {
    // Binds against the window's decor view, so the views are searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseStoreDetailActivity_ViewBinding(final BaseStoreDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIvSplash = Utils.findRequiredViewAsType(source, R.id.ivSplash, "field 'mIvSplash'", ImageView.class);
    target.mIvSmallSplash = Utils.findRequiredViewAsType(source, R.id.ivSmallSplash, "field 'mIvSmallSplash'", ImageView.class);
    target.mLlShareGroup = Utils.findRequiredViewAsType(source, R.id.llShareGroup, "field 'mLlShareGroup'", LinearLayout.class);
    target.mRlTopSongsGroup = Utils.findRequiredViewAsType(source, R.id.rlTopSongsGroup, "field 'mRlTopSongsGroup'", RelativeLayout.class);
    target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'mLlNoData'", LinearLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
    target.mRvSongs = Utils.findRequiredViewAsType(source, R.id.songs, "field 'mRvSongs'", RecyclerView.class);
    // Play All is both a field and a click target, so it is found once as a View and then cast to
    // Button.
    view = Utils.findRequiredView(source, R.id.btnPlayAll, "field 'mBtPlayAll' and method 'onPlayAllClicked'");
    target.mBtPlayAll = Utils.castView(view, R.id.btnPlayAll, "field 'mBtPlayAll'", Button.class);
    playAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayAllClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRefresh, "method 'onViewClicked'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseStoreDetailActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIvSplash = null;
    target.mIvSmallSplash = null;
    target.mLlShareGroup = null;
    target.mRlTopSongsGroup = null;
    target.mLlNoData = null;
    target.mTvMessage = null;
    target.mRvSongs = null;
    target.mBtPlayAll = null;

    playAllView.setOnClickListener(null);
    playAllView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;

    // The parent unbind runs last, the reverse of the constructor, where the parent bound first.
    super.unbind();
  }
}
