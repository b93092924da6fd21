/*
 * Plain stand-in for the PDF viewer library's LinkHandler (see README, "Stand-ins").
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

/**
 * Acts on a tapped link of a PDF.
 */
public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
