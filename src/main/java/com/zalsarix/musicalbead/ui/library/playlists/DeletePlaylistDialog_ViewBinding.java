/*
 * Connects the delete dialog's Cancel and OK buttons to its onCancelClick and onOkClick methods,
 * keeping the button views so unbind can detach the listeners and release the dialog.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class DeletePlaylistDialog_ViewBinding implements Unbinder {
  private DeletePlaylistDialog target;

  private View cancelButton;
  private View okButton;

  @UiThread
  public DeletePlaylistDialog_ViewBinding(final DeletePlaylistDialog target, View source) {
    this.target = target;

    View view;
    // Both buttons must exist in the layout; a missing id makes findRequiredView throw an error
    // naming the method the view was meant for.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    cancelButton = view;
    // The debouncing listener drops taps that arrive in quick succession, so a burst of taps does
    // not run the handler repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'onOkClick'");
    okButton = view;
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
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
    okButton.setOnClickListener(null);
    okButton = null;
  }
}
