/*
 * Shows a simple dialog with a message and a progress bar, using the dialog_bead_acquire layout.
 * newInstance stores the message in the arguments, turning null into an empty string.
 * onViewCreated shows the message only when it is not empty; otherwise the TextView keeps the text
 * the layout gives it.
 */
package com.zalsarix.musicalbead.ui.store.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsarix.musicalbead.R;

public class BeadProgressDialog extends AppCompatDialogFragment {
    /**
     * Argument key for the message; keeping it in the arguments means it is restored when the
     * fragment is recreated.
     */
    private static final String EXTRA_MSG = "EXTRA_MSG";
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    public static BeadProgressDialog newInstance(String aMessage) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MSG, (aMessage == null) ? "" : aMessage);
        BeadProgressDialog fragment = new BeadProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bead_acquire, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The "" default covers arguments without the key, so a dialog built without newInstance
        // shows the layout's own text.
        String msg = getArguments().getString(EXTRA_MSG, "");
        if (!TextUtils.isEmpty(msg)) {
            mTvMessage.setText(msg);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
