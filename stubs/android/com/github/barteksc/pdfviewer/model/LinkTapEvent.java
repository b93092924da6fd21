/*
 * Plain stand-in for the PDF viewer library's LinkTapEvent (see README, "Stand-ins").
 */
package com.github.barteksc.pdfviewer.model;

/**
 * A tap on a link of a PDF.
 */
public class LinkTapEvent {

    private final Link mLink;

    public LinkTapEvent(String aUri) {
        mLink = new Link(aUri);
    }

    public Link getLink() {
        return mLink;
    }

    /**
     * The link's target.
     */
    public static class Link {
        private final String mUri;

        Link(String aUri) {
            mUri = aUri;
        }

        public String getUri() {
            return mUri;
        }
    }
}
