package com.zalsarix.musicalbead.model.api;

/**
 * Body of POST library/albums/: the album to add to the library.
 */
public class AlbumBody {
    private int id;

    public AlbumBody(int aId) {
        this.id = aId;
    }
}
