package com.zalsarix.musicalbead.controller.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalsarix.musicalbead.R;

/**
 * Static helpers that build and show a titled two-button dialog. Each call creates a new dialog.
 */
public class DialogUtil {
    public static final String TAG = "Dialog";

    /**
     * Interface to be used when listening for dialog click.
     *
     */
    public interface DialogClickListener {
        void onPositiveClicked(String tag);

        void onNegativeClicked(String tag);
    }

    /**
     * Show custom dialog
     * @param dialogClickListener: handle dialog click callback
     * @param aContext             context
     * @param aTitle               dialog title
     * @param aMessage             dialog message
     * @param aLeftText            left button text
     * @param aRightText           right button text
     * @param aTag                 tag passed back to the click callback
     */
    public static void showDialog(final DialogClickListener dialogClickListener, Context aContext, final String aTitle, final String aMessage,
                                  final String aLeftText, final String aRightText, final String aTag) {
        // The layout must contain btLeft, btRight, tvTitle and tvMessage, because these views are
        // looked up by id and used without null checks.
        final Dialog dialog = makeDialog(R.layout.dialog_2_buttons_horizontal, aContext, aTitle, aMessage);
        final TextView btLeft = (TextView) dialog.findViewById(R.id.btLeft);
        btLeft.setText(aLeftText);
        // An empty or null left label hides the left button, leaving only the positive one.
        if (TextUtils.isEmpty(aLeftText)) {
            btLeft.setVisibility(View.GONE);
        }
        final TextView btRight = (TextView) dialog.findViewById(R.id.btRight);
        btRight.setText(aRightText);

        // yes or no click event
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Left means negative and right means positive. A null listener is allowed and
                // only skips the callback.
                if (btLeft.getId() == aView.getId()) {
                    if (null != dialogClickListener)
                        dialogClickListener.onNegativeClicked(aTag);
                } else if (btRight.getId() == aView.getId()) {
                    if (null != dialogClickListener)
                        dialogClickListener.onPositiveClicked(aTag);
                }
                // Runs for both buttons, so the dialog closes even when there is no listener.
                dialog.dismiss();
            }
        };
        btLeft.setOnClickListener(onClickListener);
        btRight.setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * Create dialog
     * @param layout   layout resource id of the dialog content
     * @param aContext context
     * @param aTitle   dialog title
     * @param aMessage dialog message
     * @return dialog object
     */
    private static Dialog makeDialog(int layout, Context aContext, String aTitle, String aMessage) {
        Dialog dialog = new Dialog(aContext);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Cancelling with back dismisses the dialog without calling either listener method.
        dialog.setCancelable(true);

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(aTitle);
        // An empty or null title hides the title view entirely.
        if (TextUtils.isEmpty(aTitle)) {
            tvTitle.setVisibility(View.GONE);
        }
        final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(aMessage);
        return dialog;
    }
}
