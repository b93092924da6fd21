package com.zalsarix.musicalbead.model.api;

/**
 * Body of POST library/songs/: the song to add to the library.
 */
public class SongBody {
    private int id;

    public SongBody(int aId) {
        this.id = aId;
    }
}
