/*
 * Stores a song as a Realm object with its artist, albums, playlists, file and local path,
 * download and library flags, price, and a sample URL mapped from JSON sample_url. Identity is the
 * id alone: equals and hashCode use nothing else, and the album and playlist helpers match entries
 * by id. copy merges another instance's scalar fields into this one, keeping some existing values
 * when the source's are empty. getImageUrl picks an image by walking from the song to its first
 * album to its artist.
 */
package com.zalsarix.musicalbead.model.dao;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Song extends RealmObject {

    /**
     * Realm primary key and the only input to equals and hashCode.
     */
    @PrimaryKey
    private int id;
    private String name;
    private Artist artist;
    private String description;
    private String image;
    private String file;
    private Date openedDate;
    private String localPath;
    private boolean isDownloaded;
    private String ownerIds;
    private RealmList<Playlist> playlists;
    private RealmList<Album> albums;
    private boolean songWithoutAlbum;
    private float price;
    @SerializedName("in_library")
    private boolean inLibrary;
    @SerializedName("sample_url")
    private String sampleUrl;

    public Song() {
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist aArtist) {
        this.artist = aArtist;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public int getId() {
        return id;
    }

    public void setId(int aId) {
        this.id = aId;
    }

    public Date getOpenedDate() {
        return openedDate;
    }

    public void setOpenedDate(Date aOpenedDate) {
        this.openedDate = aOpenedDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String aDescription) {
        this.description = aDescription;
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

    public String getFile() {
        // Never returns null; an unset file reads as "".
        return file != null ? file : "";
    }

    public void setFile(String aFile) {
        this.file = aFile;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String aImage) {
        this.image = aImage;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String aLocalPath) {
        this.localPath = aLocalPath;
    }

    public String getOwnerIds() {
        return ownerIds;
    }

    public void setOwnerIds(String ownerIds) {
        this.ownerIds = ownerIds;
    }

    public boolean isSongWithoutAlbum() {
        return songWithoutAlbum;
    }

    public void setSongWithoutAlbum(boolean aSongWithoutAlbum) {
        this.songWithoutAlbum = aSongWithoutAlbum;
    }

    public void addAlbum(Album album) {
        // Creates the list on first use, then appends only when no album with the same id is
        // present, so adding album 5 twice leaves one entry.
        if (getAlbums() == null)
            setAlbums(new RealmList<>());
        boolean found = false;
        for (Album a : getAlbums()) {
            if (a.getId() == album.getId()) {
                found = true;
                break;
            }
        }
        if (!found)
            getAlbums().add(album);
    }

    public void addPlaylist(Playlist playlist) {
        // Same id-based deduplication as addAlbum, applied to playlists.
        if (getPlaylists() == null)
            setPlaylists(new RealmList<>());
        boolean found = false;
        for (Playlist p : getPlaylists()) {
            if (p.getId() == playlist.getId()) {
                found = true;
                break;
            }
        }
        if (!found)
            getPlaylists().add(playlist);
    }

    public void removePlaylist(int playlistId) {
        // Removes at most the first playlist whose id matches; an absent id or an empty list
        // leaves the list unchanged.
        if (getPlaylists() == null || getPlaylists().isEmpty())
            return;
        int index = -1;
        for (int i = 0; i < getPlaylists().size(); i++) {
            if (getPlaylists().get(i).getId() == playlistId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            getPlaylists().remove(index);
        }
    }

    public String getImageUrl() {
        // Falls through in order: the song's own non-empty image, then the first album's non-empty
        // image, then the artist's image returned as is, even if empty or null, and "" only when
        // there is no artist. Later albums are never consulted, even when the first has no image.
        if (getImage() != null && !TextUtils.isEmpty(getImage())) {
            return getImage();
        } else if (getAlbums() != null && getAlbums().size() > 0
                && !TextUtils.isEmpty(getAlbums().get(0).getImage())) {
            return getAlbums().get(0).getImage();
        } else if (getArtist() != null) {
            return getArtist().getImage();
        }
        return "";
    }

    public boolean isInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean aInLibrary) {
        this.inLibrary = aInLibrary;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float aPrice) {
        this.price = aPrice;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public void setSampleUrl(String aSampleUrl) {
        this.sampleUrl = aSampleUrl;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean aDownloaded) {
        this.isDownloaded = aDownloaded;
    }

    public void copy(Song copyFrom) {
        this.setName(copyFrom.getName());
        this.setDescription(copyFrom.getDescription());
        // A null or empty sample URL on the source keeps the current one.
        this.setSampleUrl(TextUtils.isEmpty(copyFrom.getSampleUrl()) ? this.getSampleUrl() : copyFrom.getSampleUrl());
        // getFile never returns null, so this copies the source file, with an unset one stored as
        // "".
        this.setFile(TextUtils.isEmpty(copyFrom.getFile()) ? "" : copyFrom.getFile());
        // Image is copied as is, so a null source image clears this one.
        this.setImage(copyFrom.getImage());
        // localPath, like sampleUrl, is kept when the source's is empty; id, artist, albums,
        // playlists, openedDate and the downloaded flag are never touched by copy.
        this.setLocalPath(TextUtils.isEmpty(copyFrom.getLocalPath()) ? this.getLocalPath() : copyFrom.getLocalPath());
        this.setOwnerIds(copyFrom.getOwnerIds());
        this.setInLibrary(copyFrom.isInLibrary());
        this.setSongWithoutAlbum(copyFrom.isSongWithoutAlbum());
        this.setPrice(copyFrom.getPrice());
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        // Songs compare equal by id only, so an edited copy equals its stored version; hashCode
        // returns the id to stay consistent with this.
        if (object != null && object instanceof Song) {
            isEqual = this.getId() == ((Song) object).getId();
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
