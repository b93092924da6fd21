/*
 * Connects the sync activity's annotated fields to views in its layout and routes taps on the
 * Cancel and Close buttons to onCancelClick and onCloseClick. The constructor looks up each view
 * by id and stores it on the target, keeping the two clickable views so that unbind can later
 * detach their listeners and clear every field.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class PlaylistSyncToBeadActivity_ViewBinding implements Unbinder {
  private PlaylistSyncToBeadActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the Cancel view; the Close view is
   * kept in the next field for the same reason.
   */
  private View view2131230795;

  private View view2131230796;

  @UiThread
  public PlaylistSyncToBeadActivity_ViewBinding(PlaylistSyncToBeadActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set,
    // as onCreate does before calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaylistSyncToBeadActivity_ViewBinding(final PlaylistSyncToBeadActivity target,
      View source) {
    this.target = target;

    View view;
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'mIvImage'", ImageView.class);
    target.mTvPlaylist = Utils.findRequiredViewAsType(source, R.id.tvPlaylist, "field 'mTvPlaylist'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'mTvCount'", TextView.class);
    target.mPbSyncing = Utils.findRequiredViewAsType(source, R.id.pbSyncing, "field 'mPbSyncing'", ProgressBar.class);
    target.mTvCaption = Utils.findRequiredViewAsType(source, R.id.tvCaption, "field 'mTvCaption'", TextView.class);
    // mBtnCancel is declared as a plain View, so no cast is needed, while mBtnClose below is cast
    // to Button. The description string names both the field and the method that depend on this
    // id.
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = view;
    view2131230795 = view;
    // Clicks go through DebouncingOnClickListener, so rapid repeated taps do not call finish
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'mBtnClose' and method 'onCloseClick'");
    target.mBtnClose = Utils.castView(view, R.id.btnClose, "field 'mBtnClose'", Button.class);
    view2131230796 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistSyncToBeadActivity target = this.target;
    // Clearing target first makes a second unbind call fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;
    target.mTvPlaylist = null;
    target.mTvCount = null;
    target.mPbSyncing = null;
    target.mTvCaption = null;
    target.mBtnCancel = null;
    target.mBtnClose = null;

    // The listeners are detached from the stored views, so the views no longer call back into the
    // activity after unbinding.
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230796.setOnClickListener(null);
    view2131230796 = null;
  }
}
