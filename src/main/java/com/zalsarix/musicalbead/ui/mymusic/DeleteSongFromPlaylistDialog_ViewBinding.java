/*
 * Wires the dialog's Cancel and OK buttons to its onCancelClick and onOkClick methods. The
 * constructor looks up both views in the inflated layout and fails if either id is missing. It
 * wraps each handler in ButterKnife's debouncing listener, so rapid repeat taps are dropped.
 * unbind detaches both click listeners and clears every reference, and it may run only once per
 * binding.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class DeleteSongFromPlaylistDialog_ViewBinding implements Unbinder {
  private DeleteSongFromPlaylistDialog target;

  private View view2131230795;

  private View view2131230802;

  @UiThread
  public DeleteSongFromPlaylistDialog_ViewBinding(final DeleteSongFromPlaylistDialog target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131230795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'onOkClick'");
    view2131230802 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind is rejected because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230802.setOnClickListener(null);
    view2131230802 = null;
  }
}
