package com.zalsarix.musicalbead.model.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML reply of an S3-style form upload; Location is the uploaded file's URL.
 */
@Root(name = "PostResponse", strict = false)
public class UploadAttachmentResponse {
    @Element(name = "Location")
    private String location;

    public String getLocation() {
        return location;
    }
}
