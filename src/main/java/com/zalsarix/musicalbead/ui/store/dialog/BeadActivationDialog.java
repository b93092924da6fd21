/*
 * Dialog that asks for an activation code. Tapping Activate, or pressing Done on the keyboard,
 * passes the entered text to the ActivateListener. The dialog does not close itself on activation;
 * the caller decides, and can call showErrorInvalidCode(true) to show the error group. Any later
 * edit to the code hides the error again. Without a listener set via setActivateListener, Activate
 * does nothing.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.util.Util;

public class BeadActivationDialog extends AppCompatDialogFragment {

    @BindView(R.id.tvDescription)
    TextView mTvDescription;
    @BindView(R.id.etCode)
    EditText mEtCode;
    @BindView(R.id.llErrorInvalidBeadGroup)
    LinearLayout mLlErrorInvalidBeadGroup;

    private ActivateListener mListener;

    /**
     * Done behaves like Activate and is consumed. Other actions return false so the keyboard's
     * default handling still runs.
     */
    @OnEditorAction(R.id.etCode)
    boolean onEditorAction(int aActionId) {
        if (aActionId == EditorInfo.IME_ACTION_DONE) {
            onActivateClick();
            return true;

        }
        return false;
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btnActivate)
    void onActivateClick() {
        // Blank or whitespace-only input is ignored, but a non-blank code is passed on untrimmed.
        if (mEtCode.getText().toString().trim().isEmpty()) {
            return;
        }
        if (mListener != null) {
            mListener.onActivate(this, mEtCode.getText().toString());
        }
    }

    @OnTextChanged(R.id.etCode)
    protected void handleTextChange(Editable editable) {
        showErrorInvalidCode(false);
    }

    public void setActivateListener(ActivateListener aListener) {
        mListener = aListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bead_activation, container);
        // Binding must come before the description is set, since mTvDescription is null until
        // then.
        ButterKnife.bind(this, view);
        String message = getString(R.string.dialog_bead_activation_description);
        // The description resource goes through Util.fromHtml before display.
        mTvDescription.setText(Util.fromHtml(message));
        return view;
    }

    public interface ActivateListener {
        public void onActivate(BeadActivationDialog aDialog, String aCode);
    }

    /**
     * Works only after onCreateView has bound the views.
     */
    public void showErrorInvalidCode(boolean isVisible) {
        if (isVisible) {
            mLlErrorInvalidBeadGroup.setVisibility(View.VISIBLE);
        } else {
            mLlErrorInvalidBeadGroup.setVisibility(View.GONE);
        }
    }
}
