/*
 * Finds a song row's checkbox, texts, menu icon, content area and progress bar by id and stores
 * them in the holder. It also routes checkbox changes to the holder's onChecked. Unbind clears the
 * fields and detaches that listener, and it may be called only once.
 */
package com.zalsarix.musicalbead.ui.store.adapter;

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

public class SongsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SongsAdapter.ViewHolder target;

  private View checkView;

  @UiThread
  public SongsAdapter$ViewHolder_ViewBinding(final SongsAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // The checkbox is looked up once and serves two purposes: it is stored as a field, and it is
    // the source of the check-change callback.
    view = Utils.findRequiredView(source, R.id.cbCheck, "field 'check' and method 'onChecked'");
    target.check = Utils.castView(view, R.id.cbCheck, "field 'check'", CheckBox.class);
    // The view is kept here so that unbind can remove the listener after the holder's fields are
    // gone.
    checkView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The second argument is the checkbox's new state, and it is passed straight on.
        target.onChecked(p1);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'subtitle'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.ivMenu, "field 'menu'", ImageView.class);
    target.mLayoutContent = Utils.findRequiredView(source, R.id.llContent, "field 'mLayoutContent'");
    target.mPbDownloading = Utils.findRequiredViewAsType(source, R.id.pbDownloading, "field 'mPbDownloading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SongsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.title = null;
    target.subtitle = null;
    target.menu = null;
    target.mLayoutContent = null;
    target.mPbDownloading = null;

    ((CompoundButton) checkView).setOnCheckedChangeListener(null);
    checkView = null;
  }
}
