/*
 * Looks up the title view of a SearchWrapperAdapter.HeaderHolder by id and later clears it. The
 * constructor fails if the header layout has no tvTitle. unbind nulls the field and the holder
 * reference, so a second call throws IllegalStateException.
 */
package com.zalsarix.musicalbead.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class SearchWrapperAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private SearchWrapperAdapter.HeaderHolder target;

  @UiThread
  public SearchWrapperAdapter$HeaderHolder_ViewBinding(SearchWrapperAdapter.HeaderHolder target,
      View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchWrapperAdapter.HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
