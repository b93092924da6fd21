/*
 * Plain stand-in for the PDF viewer library's PDFView (not served by the registries here, and a
 * renderer; see README, "Stand-ins"). It opens the asset and shows that it is loaded, with its
 * size, instead of drawing its pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.link.LinkHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a PDF from the assets.
 */
public class PDFView extends TextView {

    public PDFView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public Configurator fromAsset(String aAssetName) {
        return new Configurator(aAssetName);
    }

    /**
     * Options of one load.
     */
    public class Configurator {
        private final String mAssetName;

        private Configurator(String aAssetName) {
            mAssetName = aAssetName;
        }

        public Configurator enableSwipe(boolean aEnable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean aHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean aEnable) {
            return this;
        }

        public Configurator defaultPage(int aPage) {
            return this;
        }

        /**
         * Nothing is drawn, so no link can be tapped.
         */
        public Configurator linkHandler(LinkHandler aHandler) {
            return this;
        }

        /**
         * Opens the asset and shows its name and size.
         */
        public void load() {
            try (InputStream in = getContext().getAssets().open(mAssetName)) {
                int size = 0;
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    size += read;
                }
                setText(mAssetName + " (" + size + " bytes) loaded");
            } catch (IOException e) {
                setText(mAssetName + " could not be opened: " + e.getMessage());
            }
        }
    }
}
