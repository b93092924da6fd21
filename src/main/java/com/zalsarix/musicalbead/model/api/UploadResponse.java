package com.zalsarix.musicalbead.model.api;

/**
 * Reply of POST upload/{category}/, which the app does not read.
 */
public class UploadResponse {
}
