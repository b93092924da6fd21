/*
 * Stores a playlist as a Realm object: descriptive fields, lists of genres, tags and songs, and
 * three dates, with in_library mapped from JSON by Gson. Songs are matched by id alone: contains
 * and removeSong scan the song list in order. copy merges fields from another instance without
 * touching the lists or dates. Two image getters pick what to display, one preferring a local file
 * and one falling back to a bundled placeholder asset.
 */
package com.zalsarix.musicalbead.model.dao;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Playlist extends RealmObject {
    /**
     * Realm primary key, so at most one stored Playlist per id; strictly negative values are what
     * isLocalOnly reports as local-only.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String image;
    private String localImage;
    private String description;
    private RealmList<Genre> genres;
    private RealmList<Tag> tags;
    private RealmList<Song> songs;
    private String ownerIds;
    private Date openedDate;
    private Date lastSaved;
    private Date lastSynced;

    private int owner;
    @SerializedName("in_library")
    private boolean inLibrary;

    public Playlist() {
    }

    /**
     * Copies only the descriptive fields and the library flag. Id, songs, genres, tags and all
     * three dates stay as they are on this object.
     */
    public void copy(Playlist copyFrom) {
        setName(copyFrom.getName());
        setOwner(copyFrom.getOwner());
        setDescription(copyFrom.getDescription());
        setImage(copyFrom.getImage());
        setLocalImage(copyFrom.getLocalImage());
        setInLibrary(copyFrom.isInLibrary());
        // A null or empty ownerIds on the source keeps this object's current value, so copying a
        // source holding "" onto one holding "3,7" leaves "3,7"; every other field above is
        // overwritten, even with null.
        setOwnerIds(TextUtils.isEmpty(copyFrom.getOwnerIds()) ? this.getOwnerIds() : copyFrom.getOwnerIds());
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public RealmList<Song> getSongs() {
        return songs;
    }

    public void setSongs(RealmList<Song> aSongs) {
        this.songs = aSongs;
    }

    public int getId() {
        return id;
    }

    public void setId(int aId) {
        this.id = aId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String aImage) {
        this.image = aImage;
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

    public RealmList<Genre> getGenres() {
        return genres;
    }

    public void setGenres(RealmList<Genre> aGenres) {
        this.genres = aGenres;
    }

    public RealmList<Tag> getTags() {
        return tags;
    }

    public void setTags(RealmList<Tag> aTags) {
        this.tags = aTags;
    }

    public String getOwnerIds() {
        return ownerIds;
    }

    public void setOwnerIds(String ownerIds) {
        this.ownerIds = ownerIds;
    }

    public boolean isInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean aInLibrary) {
        this.inLibrary = aInLibrary;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public Date getLastSaved() {
        return lastSaved;
    }

    public void setLastSaved(Date lastSaved) {
        this.lastSaved = lastSaved;
    }

    public Date getLastSynced() {
        return lastSynced;
    }

    public void setLastSynced(Date lastSynced) {
        this.lastSynced = lastSynced;
    }

    public boolean isLocalOnly() {
        // Zero counts as not local-only; only ids below zero do.
        return getId() < 0;
    }

    public boolean contains(int songId) {
        // Linear scan by song id; a null or empty list gives false rather than throwing.
        if (getSongs() == null || getSongs().isEmpty())
            return false;
        else {
            for (Song song : getSongs()) {
                if (song.getId() == songId)
                    return true;
            }
        }
        return false;
    }

    public void removeSong(final int id) {
        if (getSongs() == null || getSongs().isEmpty())
            return;
        // Only the first song with a matching id is removed, and later duplicates stay. When this
        // playlist is managed by Realm, the removal has to run inside a write transaction.
        int index = -1;
        for (int i = 0; i < getSongs().size(); i++) {
            if (getSongs().get(i).getId() == id) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            getSongs().remove(index);
        }
    }

    public String getLocalImage() {
        return localImage;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }

    public String getImagePreferLocal() {
        // Falls back to the remote image whenever localImage is null or empty; the result is still
        // null if both are unset.
        if (!TextUtils.isEmpty(localImage))
            return localImage;
        return image;
    }

    public String getImageDefaultPlaylist() {
        // Ignores localImage; a null or empty image yields the bundled placeholder asset URL, so
        // this never returns null or an empty string.
        if (TextUtils.isEmpty(image))
            return "file:///android_asset/playlist_placeholder.png";
        return image;
    }
}
