/*
 * Wires an add-bead form's views to its fields and handlers. The constructor finds the two text
 * fields and two buttons by id and stores them on the activity. It attaches text watchers that
 * forward each new text to nameChanged and codeChanged, and click listeners that call
 * onCancelClick and createNewBead. It also keeps each view and watcher, so unbind can detach
 * exactly those listeners and release the activity.
 */
package com.zalsarix.musicalbead.ui.library.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

public class AddBeadActivity_ViewBinding implements Unbinder {
  private AddBeadActivity target;

  private View etNameView;
  private TextWatcher etNameTextWatcher;
  private View etCodeView;
  private TextWatcher etCodeTextWatcher;
  private View btnCancelView;
  private View btnCreateView;

  @UiThread
  public AddBeadActivity_ViewBinding(AddBeadActivity target) {
    // With no explicit root, views are searched in the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddBeadActivity_ViewBinding(final AddBeadActivity target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are separate steps because the same view also receives a listener; the
    // description names both the field and the method it feeds.
    view = Utils.findRequiredView(source, R.id.etName, "field 'mEtName' and method 'nameChanged'");
    target.mEtName = Utils.castView(view, R.id.etName, "field 'mEtName'", EditText.class);
    etNameView = view;
    // Only onTextChanged forwards anything, and it passes the whole current text; the start,
    // before and count arguments are dropped.
    etNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.nameChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.etCode, "field 'mEtCode' and method 'codeChanged'");
    target.mEtCode = Utils.castView(view, R.id.etCode, "field 'mEtCode'", EditText.class);
    etCodeView = view;
    etCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.codeChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreate, "field 'mBtnCreate' and method 'createNewBead'");
    target.mBtnCreate = Utils.castView(view, R.id.btnCreate, "field 'mBtnCreate'", Button.class);
    btnCreateView = view;
    // Debouncing drops a repeat click that arrives before the UI thread has moved on, so a fast
    // double tap on create sends one request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createNewBead();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddBeadActivity target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtName = null;
    target.mEtCode = null;
    target.mBtnCancel = null;
    target.mBtnCreate = null;

    ((TextView) etNameView).removeTextChangedListener(etNameTextWatcher);
    etNameTextWatcher = null;
    etNameView = null;
    ((TextView) etCodeView).removeTextChangedListener(etCodeTextWatcher);
    etCodeTextWatcher = null;
    etCodeView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnCreateView.setOnClickListener(null);
    btnCreateView = null;
  }
}
