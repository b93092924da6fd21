/*
 * Wires the views of one RealmWrapperAdapter.ViewHolder row into its fields and later clears them.
 * The constructor looks each view up by id in the row's root view, and unbind nulls the same
 * fields.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class RealmWrapperAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It becomes null once unbind has run, which is how a second unbind is
   * detected.
   */
  private RealmWrapperAdapter.ViewHolder target;

  @UiThread
  public RealmWrapperAdapter$ViewHolder_ViewBinding(RealmWrapperAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Only the title is required, so a layout without tvTitle fails here. Every other view may be
    // absent and leaves its field null, which is why the holder checks those fields before use.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTitleView'", TextView.class);
    target.mIcon = Utils.findOptionalViewAsType(source, R.id.image, "field 'mIcon'", ImageView.class);
    target.mIvMenu = Utils.findOptionalViewAsType(source, R.id.ivMenu, "field 'mIvMenu'", ImageView.class);
    target.mTvSubtitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'mTvSubtitle'", TextView.class);
    // These two are read with plain findViewById and no cast, so a view of any type fits.
    target.mLayoutItem = source.findViewById(R.id.layoutItem);
    target.mLayoutContent = source.findViewById(R.id.llContent);
    target.mPbDownloading = Utils.findOptionalViewAsType(source, R.id.pbDownloading, "field 'mPbDownloading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RealmWrapperAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes a repeated call throw instead of clearing
    // twice.
    this.target = null;

    target.mTitleView = null;
    target.mIcon = null;
    target.mIvMenu = null;
    target.mTvSubtitle = null;
    target.mLayoutItem = null;
    target.mLayoutContent = null;
    target.mPbDownloading = null;
  }
}
