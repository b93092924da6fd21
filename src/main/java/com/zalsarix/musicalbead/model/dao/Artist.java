/*
 * A Realm model of an artist with links to albums and genres. copy refreshes only the name and
 * image from a server copy, so the stored links survive the update. addAlbum grows the album list
 * without duplicates.
 */
package com.zalsarix.musicalbead.model.dao;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted artist keyed by id.
 */
public class Artist extends RealmObject {

    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private RealmList<Album> albums = new RealmList<>();
    private RealmList<Genre> genres = new RealmList<>();

    public Artist() {
    }

    /**
     * Copies name and image only. Id and the lists stay as they are.
     */
    public void copy(Artist copyFrom) {
        setName(copyFrom.getName());
        setImage(copyFrom.getImage());
    }

    /**
     * Adds the album unless one with the same id is already there.
     */
    public void addAlbum(Album album) {
        // Gson sets the field to null when the JSON holds albums: null, so the list is created
        // before the scan.
        if (getAlbums() == null)
            setAlbums(new RealmList<Album>());
        // Matches by id rather than by object identity, so two separate instances of the same
        // album still count as one. Adding the same id twice leaves one entry, and each call is a
        // linear scan.
        for (Album a : getAlbums()) {
            if (a.getId() == album.getId())
                return;
        }
        getAlbums().add(album);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String aImage) {
        this.image = aImage;
    }

    public RealmList<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(RealmList<Album> aAlbums) {
        this.albums = aAlbums;
    }

    public RealmList<Genre> getGenres() {
        return genres;
    }

    public void setGenres(RealmList<Genre> aGenres) {
        this.genres = aGenres;
    }
}
