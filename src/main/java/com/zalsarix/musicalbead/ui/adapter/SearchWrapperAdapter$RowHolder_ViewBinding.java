/*
 * Fills the title, image and subtitle fields of a SearchWrapperAdapter.RowHolder from its row view
 * and clears them on unbind. All three views are required, so a row layout missing any of those
 * ids fails in the constructor. That is why RowHolder uses them without null checks.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class SearchWrapperAdapter$RowHolder_ViewBinding implements Unbinder {
  private SearchWrapperAdapter.RowHolder target;

  @UiThread
  public SearchWrapperAdapter$RowHolder_ViewBinding(SearchWrapperAdapter.RowHolder target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTitleView'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.image, "field 'mIcon'", ImageView.class);
    target.mTvSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mTvSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchWrapperAdapter.RowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the holder reference first makes any later unbind throw rather than run twice.
    this.target = null;

    target.mTitleView = null;
    target.mIcon = null;
    target.mTvSubtitle = null;
  }
}
