package com.zalsarix.musicalbead.model.api;

/**
 * Body of POST playlists/media-s3/: the name of the file to upload.
 */
public class AccessDataBody {
    private String filename;

    public void setFilename(String aFilename) {
        this.filename = aFilename;
    }
}
