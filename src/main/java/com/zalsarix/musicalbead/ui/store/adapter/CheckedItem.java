/*
 * Wraps one song, playlist or album with a checked flag, so a single list can mix the three kinds
 * and let the user tick entries. The name, subtitle, type and song-list getters each pick
 * whichever wrapped object is set, checking the song first, and read their value from it.
 */
package com.zalsarix.musicalbead.ui.store.adapter;

import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Playlist;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.RealmList;

public class CheckedItem {
    boolean mChecked;
    Song mSong;
    Playlist mPlaylist;
    Album mAlbum;

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean aChecked) {
        mChecked = aChecked;
    }

    public Song getSong() {
        return mSong;
    }

    public void setSong(Song aSong) {
        mSong = aSong;
    }

    public CheckedItem(Song aSong) {
        mSong = aSong;
        mChecked = false;
    }

    public CheckedItem(Playlist aPlaylist) {
        mPlaylist = aPlaylist;
    }

    public CheckedItem(Album aAlbum) {
        mAlbum = aAlbum;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public void setAlbum(Album aAlbum) {
        mAlbum = aAlbum;
    }

    public Playlist getPlaylist() {
        return mPlaylist;
    }

    public void setPlaylist(Playlist aPlaylist) {
        mPlaylist = aPlaylist;
    }

    public String getName(){
        // Checks the song, then the album, then the playlist, so at least one of the three must be
        // set before calling.
        return mSong != null ? mSong.getName() : (mAlbum != null ? mAlbum.getName() : mPlaylist.getName());
    }

    public String getSubtitle(){

        StringBuilder builder = new StringBuilder();
        if (mSong != null){
            if (mSong.getArtist() != null) {
                builder.append(mSong.getArtist().getName());
            }

            // Joins artist and first album, e.g. artist "A" and album "B" give "A | B", and only
            // "B" when there is no artist.
            if (mSong.getAlbums() != null && !mSong.getAlbums().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(" | ");
                }
                builder.append(mSong.getAlbums().get(0).getName());
            }

            return builder.toString();
        }
        else if (mPlaylist != null){
            // A playlist of 3 songs gives "3 Songs"; a playlist with no song list gives an empty
            // string.
            return mPlaylist.getSongs() == null ? "" : String.format("%s Songs", mPlaylist.getSongs().size());
        }
        else if (mAlbum != null){
            return mAlbum.getArtist() == null ? "" : mAlbum.getArtist().getName();
        }

        return "";
    }

    public String getType(){
        // Albums report "AlbumBody", and an item with nothing set reports an empty string.
        return this.mSong != null ? "Song" : (this.mPlaylist != null ? "Playlist" : (this.mAlbum != null ? "AlbumBody":""));
    }

    public RealmList<Song> getSongs() {
        if (getSong() != null) {
            // A lone song is put in a new list, so callers get a song list for every kind of item;
            // the method returns null when nothing is set.
            RealmList<Song> realmObjects = new RealmList<Song>();
            realmObjects.add(getSong());
            return realmObjects;
        } else if (getAlbum() != null) {
            return getAlbum().getSongs();
        } else if (getPlaylist() != null) {
            return getPlaylist().getSongs();
        }
        return null;
    }
}
