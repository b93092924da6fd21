/*
 * Wires AddPlaylistDialog to its layout. The name field, icon and progress bar become fields, the
 * name field's editor actions go to onEditorAction, and clicks on the icon, Cancel and OK go to
 * their handlers. Cancel and OK are bound for clicks only and never stored on the dialog. All four
 * listened views are kept here so unbind can detach them after nulling the dialog's fields, and a
 * second unbind throws.
 */
package com.zalsarix.musicalbead.ui.library.playlists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class AddPlaylistDialog_ViewBinding implements Unbinder {
  private AddPlaylistDialog target;

  private View view2131230874;

  private View view2131230909;

  private View view2131230795;

  private View view2131230802;

  @UiThread
  public AddPlaylistDialog_ViewBinding(final AddPlaylistDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.etName, "field 'mEtName' and method 'onEditorAction'");
    target.mEtName = Utils.castView(view, R.id.etName, "field 'mEtName'", EditText.class);
    view2131230874 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.imvIcon, "field 'mImvIcon' and method 'onImageViewIconClick'");
    target.mImvIcon = Utils.castView(view, R.id.imvIcon, "field 'mImvIcon'", ImageView.class);
    view2131230909 = view;
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap on the icon opens the cropper once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageViewIconClick();
      }
    });
    target.mPbIcon = Utils.findRequiredViewAsType(source, R.id.pbIcon, "field 'mPbIcon'", ProgressBar.class);
    // The description names only the method, since this button has no matching field on the
    // dialog.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131230795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'onOkClick'");
    view2131230802 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddPlaylistDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtName = null;
    target.mImvIcon = null;
    target.mPbIcon = null;

    ((TextView) view2131230874).setOnEditorActionListener(null);
    view2131230874 = null;
    view2131230909.setOnClickListener(null);
    view2131230909 = null;
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230802.setOnClickListener(null);
    view2131230802 = null;
  }
}
