package com.zalsarix.musicalbead.ui.start.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.util.Util;

/**
 * Greets the user on the first launch. Enjoy closes it and tells the listener.
 */
public class WelcomeDialog extends AppCompatDialogFragment {

    public static final String DIALOG_WELCOME_TAG = "WelcomeDialog.DIALOG_WELCOME_TAG";

    @BindView(R.id.tvLogo)
    TextView mTvLogo;

    private WelcomeDialogListener mListener;

    /**
     * Told when the welcome popup closes.
     */
    public interface WelcomeDialogListener {
        void onWelcomePopupClose();
    }

    public void setDialogListener(WelcomeDialogListener aListener) {
        mListener = aListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_welcome, container, false);
        ButterKnife.bind(this, view);
        setCancelable(false);
        mTvLogo.setText(Util.fromHtml(getString(R.string.title_activity_main)));
        return view;
    }

    @OnClick(R.id.btnEnjoy)
    void onEnjoy() {
        dismiss();
        // The listener is lost when the dialog is recreated, so the host activity is asked then.
        WelcomeDialogListener listener = mListener != null ? mListener
                : getActivity() instanceof WelcomeDialogListener ? (WelcomeDialogListener) getActivity() : null;
        if (listener != null) {
            listener.onWelcomePopupClose();
        }
    }
}
