/*
 * Asks the user either to sample a bead or to take ownership of it with a code. The first tap on
 * take-ownership with an empty code expands the dialog: it reveals the prompt and code field,
 * relabels the button and shows the HTML activation text. Once a code is entered, the same tap or
 * the keyboard's done action passes the raw text to the TakeOwnershipListener, which can call
 * showErrorInvalidCode(true) to flag a rejected code. Any edit to the field hides that error
 * again.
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
import android.widget.Button;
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

public class BeadTakeOwnershipDialog extends AppCompatDialogFragment {
    private TakeOwnershipListener mListener;

    @BindView(R.id.etCode)
    EditText mEtCode;

    @BindView(R.id.btnTakeOwnership)
    Button mBtTakeOwnership;

    @BindView(R.id.tvPrompt)
    TextView mTvPrompt;

    @BindView(R.id.llErrorInvalidBeadGroup)
    LinearLayout mLlErrorInvalidBeadGroup;

    @BindView(R.id.tvDescription)
    TextView mTvDescription;


    @OnEditorAction(R.id.etCode)
    boolean onEditorAction(int actionId) {
        // Only the done action is handled; returning false for any other action lets the EditText
        // apply its default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onTakeOwnershipClick();
            return true;
        } else {
            return false;
        }
    }

    @OnClick(R.id.btnSample)
    void onSampleClick() {
        // Dismisses before notifying, so the listener receives a dialog that is already closing.
        dismiss();
        if (mListener != null) {
            mListener.onSample(BeadTakeOwnershipDialog.this);
        }
    }

    @OnClick(R.id.btnTakeOwnership)
    void onTakeOwnershipClick() {
        // Example: "  " trims to empty and only reveals the input; "AB12 " is not empty and is
        // sent as typed, trailing space included.
        if (mEtCode.getText().toString().trim().isEmpty()) {
            mBtTakeOwnership.setText(R.string.dialog_btn_take_activate);
            mTvPrompt.setVisibility(View.VISIBLE);
            mEtCode.setVisibility(View.VISIBLE);

            mTvDescription.setText(Util.fromHtml(getString(R.string.dialog_bead_activation_description)));
        } else {
            if (mListener != null) {
                // The dialog stays open here; closing it or showing the invalid-code error is left
                // to the listener.
                mListener.onOwn(BeadTakeOwnershipDialog.this, mEtCode.getText().toString());
            }
        }
    }

    @OnTextChanged(R.id.etCode)
    protected void handleTextChange(Editable editable) {
        showErrorInvalidCode(false);
    }

    public void setTakeOwnershipListener(TakeOwnershipListener aListener) {
        mListener = aListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bead_take_ownership, container);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Uses the bound views, so it must be called after onCreateView has run.
     */
    public void showErrorInvalidCode(boolean isVisible){
        if (isVisible){
            mLlErrorInvalidBeadGroup.setVisibility(View.VISIBLE);
        } else {
            mLlErrorInvalidBeadGroup.setVisibility(View.GONE);
        }
    }

    public interface TakeOwnershipListener {
        void onOwn(BeadTakeOwnershipDialog aDialog, String code);

        void onSample(BeadTakeOwnershipDialog aDialog);
    }
}
