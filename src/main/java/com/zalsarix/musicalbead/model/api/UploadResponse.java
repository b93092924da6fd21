package com.zalsarix.musicalbead.model.api;

/**
 * Reply of POST upload/{category}/: the uploaded file's URL.
 */
public class UploadResponse {
    private String file;
}
