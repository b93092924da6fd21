/*
 * Looks up the six views of a song row by id inside the given root view and stores each in the
 * matching MySongsAdapter.ViewHolder field, with the type checked by Utils.findRequiredViewAsType.
 * unbind nulls those fields and drops the holder reference. It can run only once, because a second
 * call finds no target and throws IllegalStateException.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class MySongsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MySongsAdapter.ViewHolder target;

  @UiThread
  public MySongsAdapter$ViewHolder_ViewBinding(MySongsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.check = Utils.findRequiredViewAsType(source, R.id.cbCheck, "field 'check'", CheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'subtitle'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.ivMenu, "field 'menu'", ImageView.class);
    // The content area is stored as a plain View, with no cast.
    target.mLayoutContent = Utils.findRequiredView(source, R.id.llContent, "field 'mLayoutContent'");
    target.mPbDownloading = Utils.findRequiredViewAsType(source, R.id.pbDownloading, "field 'mPbDownloading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySongsAdapter.ViewHolder target = this.target;
    // The target is cleared before the fields, so this check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.title = null;
    target.subtitle = null;
    target.menu = null;
    target.mLayoutContent = null;
    target.mPbDownloading = null;
  }
}
