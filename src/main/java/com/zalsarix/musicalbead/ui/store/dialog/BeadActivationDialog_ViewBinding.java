/*
 * Wires BeadActivationDialog to its inflated layout. It sets the dialog's view fields, then
 * forwards editor actions, text changes and button clicks to the dialog's handler methods. The
 * code field, the watcher and both buttons are kept, so unbind can detach exactly those listeners
 * and clear the dialog's fields. unbind may run only once.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class BeadActivationDialog_ViewBinding implements Unbinder {
  private BeadActivationDialog target;

  private View etCodeView;
  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher etCodeTextWatcher;
  private View btnCancelView;
  private View btnActivateView;

  @UiThread
  public BeadActivationDialog_ViewBinding(final BeadActivationDialog target, View source) {
    this.target = target;

    target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'mTvDescription'", TextView.class);
    View view;
    // etCode is looked up once and used for the field, the editor-action listener and the text
    // watcher.
    view = Utils.findRequiredView(source, R.id.etCode, "field 'mEtCode', method 'onEditorAction', and method 'handleTextChange'");
    target.mEtCode = Utils.castView(view, R.id.etCode, "field 'mEtCode'", EditText.class);
    etCodeView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is forwarded; the view and KeyEvent are dropped. The handler's return
        // value decides whether the action is consumed.
        return target.onEditorAction(p1);
      }
    });
    etCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards to handleTextChange, with the CharSequence cast to Editable.
        // beforeTextChanged and afterTextChanged do nothing.
        target.handleTextChange(Utils.castParam(p0, "onTextChanged", 0, "handleTextChange", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etCodeTextWatcher);
    target.mLlErrorInvalidBeadGroup = Utils.findRequiredViewAsType(source, R.id.llErrorInvalidBeadGroup, "field 'mLlErrorInvalidBeadGroup'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    btnCancelView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables itself, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnActivate, "method 'onActivateClick'");
    btnActivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActivateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeadActivationDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDescription = null;
    target.mEtCode = null;
    target.mLlErrorInvalidBeadGroup = null;

    ((TextView) etCodeView).setOnEditorActionListener(null);
    ((TextView) etCodeView).removeTextChangedListener(etCodeTextWatcher);
    // The editor-action listener and watcher are removed from the view before the references are
    // dropped.
    etCodeTextWatcher = null;
    etCodeView = null;

    // Both click listeners are removed so the buttons no longer call into the dialog after
    // unbinding.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnActivateView.setOnClickListener(null);
    btnActivateView = null;
  }
}
