/*
 * A Realm model of an album that Gson fills from server JSON, with links to its artist, genres and
 * songs. copy updates an album already stored from a newer server copy, in place. It changes only
 * the scalar fields, so the stored links and the key are kept. ownerIds is the one field that copy
 * merges instead of overwriting.
 */
package com.zalsarix.musicalbead.model.dao;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted album keyed by id. ownerIds is kept locally and never comes from the server.
 */
public class Album extends RealmObject {

    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private float price;
    @SerializedName("in_library")
    private boolean inLibrary;
    private Artist artist;
    /**
     * Initialised empty so an album built by Gson from JSON without these keys still has lists to
     * add to.
     */
    private RealmList<Genre> genres = new RealmList<>();
    private RealmList<Song> songs = new RealmList<>();
    /**
     * Not part of the server JSON. copy keeps the stored value when the incoming one is empty, so
     * a server refresh does not erase it.
     */
    private String ownerIds;

    public Album() {
    }

    /**
     * Copies only the descriptive fields. Id, artist, genres and songs stay as they are.
     */
    public void copy(Album copyFrom) {
        setName(copyFrom.getName());
        setImage(copyFrom.getImage());
        setPrice(copyFrom.getPrice());
        setInLibrary(copyFrom.isInLibrary());
        // Example: stored "5" and incoming null or "" give "5", while incoming "7" gives "7".
        // Every other field is overwritten, even with empty values.
        setOwnerIds(TextUtils.isEmpty(copyFrom.getOwnerIds()) ? this.getOwnerIds() : copyFrom.getOwnerIds());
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float aPrice) {
        this.price = aPrice;
    }

    public boolean isInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean aInLibrary) {
        this.inLibrary = aInLibrary;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist aArtist) {
        this.artist = aArtist;
    }

    public RealmList<Genre> getGenres() {
        return genres;
    }

    public void setGenres(RealmList<Genre> aGenres) {
        this.genres = aGenres;
    }

    public RealmList<Song> getSongs() {
        return songs;
    }

    public void setSongs(RealmList<Song> aSongs) {
        this.songs = aSongs;
    }

    public String getOwnerIds() {
        return ownerIds;
    }

    public void setOwnerIds(String aOwnerIds) {
        this.ownerIds = aOwnerIds;
    }
}
