/*
 * Sets InstructionActivity's toolbar and PDF view fields from the decor view or a given root, and
 * unbind nulls both. There are no click handlers, so no button views are kept. A repeated unbind
 * throws.
 */
package com.zalsarix.musicalbead.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalsarix.musicalbead.R;

/**
 * Binds InstructionActivity's views and click handlers, and clears them again in unbind.
 */
public class InstructionActivity_ViewBinding implements Unbinder {
    private InstructionActivity target;

    @UiThread
    public InstructionActivity_ViewBinding(InstructionActivity target) {
        // With no root given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InstructionActivity_ViewBinding(InstructionActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The lookup checks that the view with this id is a PDFView before it is assigned.
        target.mPDFView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mPDFView'", PDFView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InstructionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind fails at the check above.
        this.target = null;

        target.mToolbar = null;
        target.mPDFView = null;

    }
}
