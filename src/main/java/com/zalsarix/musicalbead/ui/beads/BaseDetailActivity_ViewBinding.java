/*
 * Connects BaseDetailActivity's annotated fields to the views under a root view. It also wires the
 * select-all box to onCheckAll and the play button to onPlayClick through a debouncing click
 * listener. unbind undoes this for its own fields and listeners, then hands off to the superclass
 * binding; a second call throws.
 */
package com.zalsarix.musicalbead.ui.beads;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BasePanelActivity_ViewBinding;

public class BaseDetailActivity_ViewBinding extends BasePanelActivity_ViewBinding {
  private BaseDetailActivity target;

  /**
   * Select-all box, kept so unbind can detach its change listener.
   */
  private View view2131230818;

  /**
   * Play button, kept so unbind can clear its click listener.
   */
  private View view2131230923;

  @UiThread
  public BaseDetailActivity_ViewBinding(BaseDetailActivity target) {
    // Uses the window's decor view as the root, so every bound id must be present in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseDetailActivity_ViewBinding(final BaseDetailActivity target, View source) {
    // Superclass fields are bound first, then this class's; each required lookup throws if its id
    // is missing, naming the field.
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mIvSplash = Utils.findRequiredViewAsType(source, R.id.ivSplash, "field 'mIvSplash'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cbCheck, "field 'cbCheckAll' and method 'onCheckAll'");
    target.cbCheckAll = Utils.castView(view, R.id.cbCheck, "field 'cbCheckAll'", CheckBox.class);
    view2131230818 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckAll(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'mIvPlay' and method 'onPlayClick'");
    target.mIvPlay = Utils.castView(view, R.id.ivPlay, "field 'mIvPlay'", ImageView.class);
    view2131230923 = view;
    // Taps in quick succession are collapsed, so a double tap does not toggle playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.llEmptyView, "field 'mLlEmptyView'", LinearLayout.class);
    target.mRvSongs = Utils.findRequiredViewAsType(source, R.id.songs, "field 'mRvSongs'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so a repeated call hits the check above and throws.
    this.target = null;

    target.mToolbar = null;
    target.mIvSplash = null;
    target.cbCheckAll = null;
    target.mIvPlay = null;
    target.mLlEmptyView = null;
    target.mRvSongs = null;

    ((CompoundButton) view2131230818).setOnCheckedChangeListener(null);
    view2131230818 = null;
    view2131230923.setOnClickListener(null);
    view2131230923 = null;

    super.unbind();
  }
}
