/*
 * Binds MessageDialog the same way: the title and message text views go into its fields, and the
 * OK button calls onOkClicked through a debouncing listener. A double tap made before the main
 * looper runs its posted re-enable therefore gives one call. On unbind the fields are nulled and
 * the listener is removed, and calling unbind twice throws IllegalStateException.
 */
package com.zalsarix.musicalbead.ui.util;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsarix.musicalbead.R;

/**
 * Binds MessageDialog's views and click handlers, and clears them again in unbind.
 */
public class MessageDialog_ViewBinding implements Unbinder {
    private MessageDialog target;

    /**
     * The OK button, kept only so unbind can detach its listener.
     */
    private View viewBtnOk;

    @UiThread
    public MessageDialog_ViewBinding(final MessageDialog target, View source) {
        this.target = target;

        View view;
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
        target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'mTvMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnOk, "method 'onOkClicked'");
        viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOkClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvMessage = null;

        // Without this the button would still reference the listener and, through it, the dialog.
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
    }
}
