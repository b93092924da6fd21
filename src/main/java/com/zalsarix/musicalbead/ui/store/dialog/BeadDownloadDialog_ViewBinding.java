/*
 * Connects the views and click handlers of a BeadDownloadDialog to its inflated layout and later
 * disconnects them. The constructor looks up each required view by id and stores it in the
 * dialog's fields, then attaches debouncing click listeners that call onOkClick and onCancelClick.
 * unbind clears those fields and listeners and may run only once.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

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

public class BeadDownloadDialog_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; null means the bindings are already gone.
   */
  private BeadDownloadDialog target;

  /**
   * The two button views are kept only so that unbind can remove their listeners.
   */
  private View view2131230802;

  private View view2131230795;

  @UiThread
  public BeadDownloadDialog_ViewBinding(BeadDownloadDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field, if the id is absent from the layout
    // or the view has another type.
    target.mIvImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'mIvImage'", ImageView.class);
    target.mTvSong = Utils.findRequiredViewAsType(source, R.id.tvSong, "field 'mTvSong'", TextView.class);
    target.mTvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'mTvArtist'", TextView.class);
    target.mTvCaption = Utils.findRequiredViewAsType(source, R.id.tvCaption, "field 'mTvCaption'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'mBtnOk' and method 'onOkClick'");
    target.mBtnOk = Utils.castView(view, R.id.btnOk, "field 'mBtnOk'", Button.class);
    view2131230802 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap does not run onOkClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131230795 = view;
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
    BeadDownloadDialog target = this.target;
    // A second call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvImage = null;
    target.mTvSong = null;
    target.mTvArtist = null;
    target.mTvCaption = null;
    target.mProgressBar = null;
    target.mBtnOk = null;

    // Removing the listeners stops the buttons from calling into the dialog after unbinding.
    view2131230802.setOnClickListener(null);
    view2131230802 = null;
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
  }
}
