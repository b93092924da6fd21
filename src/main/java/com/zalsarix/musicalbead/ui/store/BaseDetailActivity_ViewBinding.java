/*
 * Connects BaseDetailActivity's annotated fields and handlers to views in its layout. The
 * constructor finds each required view by id and casts it. It wires the check box's change
 * listener to onCheckAll and the play image's click to onPlayClick, and keeps those two views so
 * unbind can detach their listeners. unbind clears everything once and throws if it is called
 * again.
 */
package com.zalsarix.musicalbead.ui.store;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

public class BaseDetailActivity_ViewBinding extends BasePanelActivity_ViewBinding {
  private BaseDetailActivity target;

  private View view2131230818;

  private View view2131230923;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be
   * set.
   */
  @UiThread
  public BaseDetailActivity_ViewBinding(BaseDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseDetailActivity_ViewBinding(final BaseDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIvSplash = Utils.findRequiredViewAsType(source, R.id.ivSplash, "field 'mIvSplash'", ImageView.class);
    // Throws an exception naming the field and the method if the layout lacks cbCheck.
    view = Utils.findRequiredView(source, R.id.cbCheck, "field 'cbCheckAll' and method 'onCheckAll'");
    target.cbCheckAll = Utils.castView(view, R.id.cbCheck, "field 'cbCheckAll'", CheckBox.class);
    view2131230818 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckAll(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'mIvPlay' and method 'onPlayClick'");
    target.mIvPlay = Utils.castView(view, R.id.ivPlay, "field 'mIvPlay'", ImageView.class);
    view2131230923 = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a double tap on play does not toggle
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.llEmptyView, "field 'mLlEmptyView'", LinearLayout.class);
    target.mRvSongs = Utils.findRequiredViewAsType(source, R.id.songs, "field 'mRvSongs'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseDetailActivity target = this.target;
    // Clearing target first makes a second unbind fail instead of nulling fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIvSplash = null;
    target.cbCheckAll = null;
    target.mIvPlay = null;
    target.mLlEmptyView = null;
    target.mRvSongs = null;

    ((CompoundButton) view2131230818).setOnCheckedChangeListener(null);
    view2131230818 = null;
    view2131230923.setOnClickListener(null);
    view2131230923 = null;

    // The parent bindings are released last, after this class's own fields and listeners.
    super.unbind();
  }
}
