/*
 * Binds the views of a take-ownership dialog layout to fields and handlers of
 * BeadTakeOwnershipDialog, and later detaches them. The constructor finds each required view under
 * the given root and stores it in the target's field. It registers listeners that forward editor
 * actions, text changes and debounced clicks to the target's methods. The views that carry
 * listeners are also kept here so that unbind can remove those same listeners. unbind may run only
 * once; afterwards the target's view fields are null.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class BeadTakeOwnershipDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings were already
   * released.
   */
  private BeadTakeOwnershipDialog target;

  /**
   * These views are kept only so that unbind can detach the listeners registered on them.
   */
  private View etCodeView;
  private TextWatcher etCodeTextWatcher;
  private View btnTakeOwnershipView;
  private View btnSampleView;

  @UiThread
  public BeadTakeOwnershipDialog_ViewBinding(final BeadTakeOwnershipDialog target, View source) {
    this.target = target;

    View view;
    // The description string names the field and methods that depend on this view; ButterKnife
    // uses it in the error it raises when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.etCode, "field 'mEtCode', method 'onEditorAction', and method 'handleTextChange'");
    target.mEtCode = Utils.castView(view, R.id.etCode, "field 'mEtCode'", EditText.class);
    etCodeView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id reaches the dialog, and its return value is passed back as-is, so
        // returning true tells the TextView that the action was consumed.
        return target.onEditorAction(p1);
      }
    });
    // The watcher is kept in a field because removeTextChangedListener needs the same instance
    // that was added.
    etCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Runs on every edit, before the edit is finished. castParam turns the CharSequence into
        // the Editable that handleTextChange expects, which holds for an EditText's text.
        target.handleTextChange(Utils.castParam(p0, "onTextChanged", 0, "handleTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etCodeTextWatcher);
    target.mTvPrompt = Utils.findRequiredViewAsType(source, R.id.tvPrompt, "field 'mTvPrompt'", TextView.class);
    target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'mTvDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnTakeOwnership, "field 'mBtTakeOwnership' and method 'onTakeOwnershipClick'");
    target.mBtTakeOwnership = Utils.castView(view, R.id.btnTakeOwnership, "field 'mBtTakeOwnership'", Button.class);
    btnTakeOwnershipView = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a double tap
    // calls onTakeOwnershipClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakeOwnershipClick();
      }
    });
    target.mLlErrorInvalidBeadGroup = Utils.findRequiredViewAsType(source, R.id.llErrorInvalidBeadGroup, "field 'mLlErrorInvalidBeadGroup'", LinearLayout.class);
    // The sample button has no field on the target, only a click handler, so just the view is kept
    // here for unbinding.
    view = Utils.findRequiredView(source, R.id.btnSample, "method 'onSampleClick'");
    btnSampleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSampleClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeadTakeOwnershipDialog target = this.target;
    // A second unbind finds target already null and throws instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the target's fields drops its references to the inflated views.
    target.mEtCode = null;
    target.mTvPrompt = null;
    target.mTvDescription = null;
    target.mBtTakeOwnership = null;
    target.mLlErrorInvalidBeadGroup = null;

    ((TextView) etCodeView).setOnEditorActionListener(null);
    ((TextView) etCodeView).removeTextChangedListener(etCodeTextWatcher);
    etCodeTextWatcher = null;
    etCodeView = null;
    // Removing the click listeners stops the views from keeping the anonymous listeners, and
    // through them the target, reachable.
    btnTakeOwnershipView.setOnClickListener(null);
    btnTakeOwnershipView = null;
    btnSampleView.setOnClickListener(null);
    btnSampleView = null;
  }
}
