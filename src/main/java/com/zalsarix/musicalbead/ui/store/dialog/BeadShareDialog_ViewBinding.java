/*
 * Wires the preview and own buttons of a BeadShareDialog to its click methods through debouncing
 * listeners, finding each button by id in the inflated view. The dialog has no bound view fields,
 * so only the two buttons are stored, and unbind removes their listeners and drops the target
 * exactly once.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class BeadShareDialog_ViewBinding implements Unbinder {
  private BeadShareDialog target;

  private View view2131230805;

  private View view2131230803;

  @UiThread
  public BeadShareDialog_ViewBinding(BeadShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming onPreviewClick, if btnPreview is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btnPreview, "method 'onPreviewClick'");
    view2131230805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOwn, "method 'onOwnClick'");
    view2131230803 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOwnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeadShareDialog target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131230805.setOnClickListener(null);
    view2131230805 = null;
    view2131230803.setOnClickListener(null);
    view2131230803 = null;
  }
}
