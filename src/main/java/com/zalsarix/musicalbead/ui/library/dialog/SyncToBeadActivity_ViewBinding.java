/*
 * Binds the views of a SyncToBeadActivity's sync screen into its fields and sends Cancel and Close
 * clicks to its onCancelClick and onCloseClick handlers. Construction looks up every view by id
 * under a source view and fails if one is missing. Later, unbind clears the same fields and
 * detaches both click listeners, and it may run only once per binding.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class SyncToBeadActivity_ViewBinding implements Unbinder {
  private SyncToBeadActivity target;

  /**
   * Kept only so unbind can remove the Cancel listener after the target's own field has been
   * nulled.
   */
  private View view2131230795;

  private View view2131230796;

  @UiThread
  public SyncToBeadActivity_ViewBinding(SyncToBeadActivity target) {
    // With no explicit source, views are searched under the window's decor view, which holds the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncToBeadActivity_ViewBinding(final SyncToBeadActivity target, View source) {
    this.target = target;

    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'mIvImage'", ImageView.class);
    target.mTvPlaylist = Utils.findRequiredViewAsType(source, R.id.tvPlaylist, "field 'mTvPlaylist'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'mTvCount'", TextView.class);
    target.mTvCaption = Utils.findRequiredViewAsType(source, R.id.tvCaption, "field 'mTvCaption'", TextView.class);
    // Cancel stays a plain View, so it needs no cast, while Close below is cast to Button.
    View view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = view;
    view2131230795 = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap calls the handler once.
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
    SyncToBeadActivity target = this.target;
    // A second call finds target already null and throws, so each binding is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;
    target.mTvPlaylist = null;
    target.mTvCount = null;
    target.mTvCaption = null;
    target.mBtnCancel = null;
    target.mBtnClose = null;

    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230796.setOnClickListener(null);
    view2131230796 = null;
  }
}
