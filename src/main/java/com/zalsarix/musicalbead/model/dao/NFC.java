/*
 * A Realm model of a bead, which Gson fills from server JSON and which is keyed by uid. copy
 * merges a fresh server reply into a stored bead: it overwrites the server's scalar fields, and
 * keeps uid, code and the four link lists. Links and a code set locally therefore outlive a
 * refresh.
 */
package com.zalsarix.musicalbead.model.dao;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Realm-persisted bead (NFC tag) keyed by its uid. owner is 0 while nobody owns it;
 * lastPlaylist is set when the bead's playlist was deleted; results is empty when owning the
 * bead gave the owner its music, else it names the shared songs it gave.
 */
public class NFC extends RealmObject {

    @PrimaryKey
    private String uid;
    private String name;
    private String image;
    /**
     * Not touched by copy, so a value set through setCode stays when server data is merged in.
     */
    private String code;
    private int owner;
    @SerializedName("last_playlist")
    private String lastPlaylist;
    @SerializedName("activation_time")
    private Date activationTime;
    @SerializedName("auth_code_required")
    private boolean authCodeRequired;
    private String results;
    /**
     * These lists start empty, and copy leaves them alone. albums, playlists and songs can be
     * replaced through setters. artists can only be changed through the list that getArtists
     * returns.
     */
    private RealmList<Album> albums = new RealmList<>();
    private RealmList<Playlist> playlists = new RealmList<>();
    private RealmList<Song> songs = new RealmList<>();
    private RealmList<Artist> artists = new RealmList<>();

    public NFC() {
    }

    /**
     * Copies the server's fields but the uid and the lists.
     */
    public void copy(NFC copyFrom) {
        // Each field here is overwritten unconditionally, unlike ownerIds in Album.copy. A null
        // lastPlaylist, activationTime or results from the server clears the stored value.
        setName(copyFrom.getName());
        this.image = copyFrom.getImage();
        setOwner(copyFrom.getOwner());
        this.lastPlaylist = copyFrom.getLastPlaylist();
        this.activationTime = copyFrom.getActivationTime();
        this.authCodeRequired = copyFrom.isAuthCodeRequired();
        this.results = copyFrom.getResults();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String aUid) {
        this.uid = aUid;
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

    public String getCode() {
        return code;
    }

    public void setCode(String aCode) {
        this.code = aCode;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int aOwner) {
        this.owner = aOwner;
    }

    public String getLastPlaylist() {
        return lastPlaylist;
    }

    public Date getActivationTime() {
        return activationTime;
    }

    public boolean isAuthCodeRequired() {
        return authCodeRequired;
    }

    public String getResults() {
        return results;
    }

    public RealmList<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(RealmList<Album> aAlbums) {
        this.albums = aAlbums;
    }

    public RealmList<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(RealmList<Playlist> aPlaylists) {
        this.playlists = aPlaylists;
    }

    public RealmList<Song> getSongs() {
        return songs;
    }

    public void setSongs(RealmList<Song> aSongs) {
        this.songs = aSongs;
    }

    public RealmList<Artist> getArtists() {
        return artists;
    }
}
