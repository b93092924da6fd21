/*
 * Butter Knife view binding for the shared-songs fragment. The constructor finds llEmptyView in
 * the inflated view and stores it in the fragment, throwing if it is missing or not a
 * LinearLayout. unbind clears that field and then the base bindings.
 */
package com.zalsarix.musicalbead.ui.mymusic;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BaseListFragment_ViewBinding;

public class SharedWithMeSongsFragment_ViewBinding extends BaseListFragment_ViewBinding {
  private SharedWithMeSongsFragment target;

  @UiThread
  public SharedWithMeSongsFragment_ViewBinding(SharedWithMeSongsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.llEmptyView, "field 'mLlEmptyView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SharedWithMeSongsFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlEmptyView = null;

    super.unbind();
  }
}
