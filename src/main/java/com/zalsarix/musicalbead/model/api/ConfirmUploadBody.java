package com.zalsarix.musicalbead.model.api;

/**
 * Body of POST playlists/{id}/media-confirm/: the uploaded file's URL.
 */
public class ConfirmUploadBody {
    private String file;

    public void setFile(String aFile) {
        this.file = aFile;
    }
}
