/*
 * Shows the instructions PDF from the app's assets in a PDFView below the toolbar. Pages scroll
 * vertically and double-tap zoom is on. Tapped links whose URI has a web or mail prefix are sent
 * to the matching helper in Util.
 */
package com.zalsarix.musicalbead.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.ui.BaseActivity;
import com.zalsarix.musicalbead.ui.util.Util;

public class InstructionActivity extends BaseActivity {
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.pdfView) PDFView mPDFView;

    public static Intent getStartIntent(Context aContext) {
        return new Intent(aContext, InstructionActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        ButterKnife.bind(this);
        // The toolbar is set up only after ButterKnife.bind, because mToolbar is assigned by that
        // call and is null before it.
        initToolbar(mToolbar);

        initViews();
    }

    private void initViews() {
        // The builder only collects settings. The asset is read and drawn when load() runs at the
        // end of the chain, opening on page 0.
        mPDFView.fromAsset(Const.DEFAULT_INSTRUCTIONS_PDF)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {
                        // A link to another page of the document has no URI, and is ignored.
                        if (event.getLink().getUri() == null) {
                            return;
                        }
                        String uri = event.getLink().getUri().toString();

                        // URIs that match neither Const.URI_HTTP nor Const.URI_EMAIL fall through
                        // both branches, so the tap does nothing.
                        if (uri.startsWith(Const.URI_HTTP)) {
                            Util.openLink(InstructionActivity.this, uri);
                        } else if (uri.startsWith(Const.URI_EMAIL)) {
                            Util.openMailTo(InstructionActivity.this, uri);
                        }
                    }
                })
                .load();
    }
}
