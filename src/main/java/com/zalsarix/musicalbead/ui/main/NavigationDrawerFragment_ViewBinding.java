/*
 * ButterKnife binder for NavigationDrawerFragment. The constructor puts the username and version
 * TextViews into the fragment's fields. It also attaches a debouncing click listener to each of
 * the four menu views, and every one of them calls onDrawerItemClicked. The menu views are kept in
 * fields so unbind can detach those listeners and clear the fragment's references. unbind works
 * once; a second call throws IllegalStateException.
 */
package com.zalsarix.musicalbead.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, and that null marks the bindings as already cleared.
   */
  private NavigationDrawerFragment target;

  /**
   * This field and the next three keep the menu views so unbind can remove their click listeners.
   */
  private View view2131231016;

  private View view2131230962;

  private View view2131230900;

  private View view2131230914;

  @UiThread
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field in its message, if the view is missing or of
    // another type.
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsernameView'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'mTvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacyPolicy, "method 'onDrawerItemClicked'");
    view2131231016 = view;
    // DebouncingOnClickListener suppresses rapid repeated taps, so one quick double tap leads to a
    // single onDrawerItemClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so the fragment can tell the entries apart by id.
        target.onDrawerItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'onDrawerItemClicked'");
    view2131230962 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method 'onDrawerItemClicked'");
    view2131230900 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.instructions, "method 'onDrawerItemClicked'");
    view2131230914 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsernameView = null;
    target.mTvVersion = null;

    // Clearing each listener removes the link from the view back to the unbound fragment.
    view2131231016.setOnClickListener(null);
    view2131231016 = null;
    view2131230962.setOnClickListener(null);
    view2131230962 = null;
    view2131230900.setOnClickListener(null);
    view2131230900 = null;
    view2131230914.setOnClickListener(null);
    view2131230914 = null;
  }
}
