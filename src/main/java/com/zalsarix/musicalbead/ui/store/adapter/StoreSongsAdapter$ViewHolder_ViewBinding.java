/*
 * Connects a StoreSongsAdapter.ViewHolder to its row view. The constructor looks up each required
 * child by id and stores it in the holder's fields. unbind later clears those fields, and it may
 * run only once. The quoted field names are used in the error raised when a view is missing or has
 * the wrong type.
 */
package com.zalsarix.musicalbead.ui.store.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class StoreSongsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StoreSongsAdapter.ViewHolder target;

  @UiThread
  public StoreSongsAdapter$ViewHolder_ViewBinding(StoreSongsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The ids must exist in the row layout passed as source, or construction fails before the
    // holder can be used.
    target.number = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'number'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'subtitle'", TextView.class);
    target.btnAddPlay = Utils.findRequiredViewAsType(source, R.id.btnAddPlay, "field 'btnAddPlay'", Button.class);
    target.btnSample = Utils.findRequiredViewAsType(source, R.id.btnSample, "field 'btnSample'", Button.class);
    // mLayoutContent is a plain View field, so it is looked up without a type cast.
    target.mLayoutContent = Utils.findRequiredView(source, R.id.llContent, "field 'mLayoutContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreSongsAdapter.ViewHolder target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.number = null;
    target.title = null;
    target.subtitle = null;
    target.btnAddPlay = null;
    target.btnSample = null;
    target.mLayoutContent = null;
  }
}
