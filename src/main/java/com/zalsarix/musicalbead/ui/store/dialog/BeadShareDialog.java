/*
 * Offers two choices, preview or own, in a dialog; each button tells the optional
 * BeadShareListener which one was picked and then dismisses. The listener is set on the instance
 * rather than in the arguments, so a dialog without it only dismisses.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;

public class BeadShareDialog extends AppCompatDialogFragment {
    /**
     * May stay null; both click handlers check it before calling.
     */
    private BeadShareListener mListener;

    @OnClick(R.id.btnPreview)
    void onPreviewClick() {
        if (mListener != null) {
            mListener.onPreview();
        }

        dismiss();

    }

    @OnClick(R.id.btnOwn)
    void onOwnClick() {
        if (mListener != null) {
            mListener.onOwn();
        }
        dismiss();
    }

    public void setBeadShareListener(BeadShareListener aListener) {
        mListener = aListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bead_share, container);
        ButterKnife.bind(this, view);
        return view;
    }

    public interface BeadShareListener {
        void onPreview();

        void onOwn();
    }
}
