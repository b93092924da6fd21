package com.zalsarix.musicalbead.model.dao;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted genre keyed by id. albums and artists are the counts the server gives.
 */
public class Genre extends RealmObject {

    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private int albums;
    private int artists;

    public Genre() {
    }

    /**
     * Copies everything but the id.
     */
    public void copy(Genre copyFrom) {
        this.name = copyFrom.getName();
        this.image = copyFrom.getImage();
        this.albums = copyFrom.getAlbums();
        this.artists = copyFrom.getArtists();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getAlbums() {
        return albums;
    }

    public int getArtists() {
        return artists;
    }
}
