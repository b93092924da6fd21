/*
 * Connects a MixAdapter row holder's fields to the views of one row and forwards the row
 * checkbox's changes to onChecked. unbind clears those fields and the listener; calling it a
 * second time throws.
 */
package com.zalsarix.musicalbead.ui.beads;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class MixAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MixAdapter.ViewHolder target;

  /**
   * Row checkbox, kept so unbind can detach its listener.
   */
  private View view2131230818;

  @UiThread
  public MixAdapter$ViewHolder_ViewBinding(final MixAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cbCheck, "field 'check' and method 'onChecked'");
    target.check = Utils.castView(view, R.id.cbCheck, "field 'check'", CheckBox.class);
    view2131230818 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChecked(p1);
      }
    });
    // Each lookup throws if the row layout lacks the id, naming the field in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'subtitle'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'tvType'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.ivMenu, "field 'menu'", ImageView.class);
    target.mPbDownloading = Utils.findRequiredViewAsType(source, R.id.pbDownloading, "field 'mPbDownloading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MixAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind hits the check above instead of clearing again.
    this.target = null;

    target.check = null;
    target.title = null;
    target.subtitle = null;
    target.tvType = null;
    target.menu = null;
    target.mPbDownloading = null;

    ((CompoundButton) view2131230818).setOnCheckedChangeListener(null);
    view2131230818 = null;
  }
}
