/*
 * Binds SyncToBeadDialog's image, playlist, count and caption views plus its Cancel and Close
 * buttons from the inflated dialog view, and sends the two button clicks to the dialog's handlers.
 * Each lookup fails if the id is absent or the view has the wrong type. Unbind nulls the fields,
 * removes both listeners, and throws if called a second time.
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

public class SyncToBeadDialog_ViewBinding implements Unbinder {
  private SyncToBeadDialog target;

  /**
   * Held so unbind can remove the Cancel listener after the dialog's field is cleared.
   */
  private View view2131230795;

  private View view2131230796;

  @UiThread
  public SyncToBeadDialog_ViewBinding(final SyncToBeadDialog target, View source) {
    this.target = target;

    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'mIvImage'", ImageView.class);
    target.mTvPlaylist = Utils.findRequiredViewAsType(source, R.id.tvPlaylist, "field 'mTvPlaylist'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'mTvCount'", TextView.class);
    target.mTvCaption = Utils.findRequiredViewAsType(source, R.id.tvCaption, "field 'mTvCaption'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = view;
    view2131230795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'mBtnClose' and method 'onCloseClick'");
    // Close is checked as a Button, whereas Cancel above is kept as a plain View.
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
    SyncToBeadDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;
    target.mTvPlaylist = null;
    target.mTvCount = null;
    target.mTvCaption = null;
    target.mBtnCancel = null;
    target.mBtnClose = null;

    // Listeners are removed through the saved views because the dialog's own references were
    // nulled just above.
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230796.setOnClickListener(null);
    view2131230796 = null;
  }
}
