/*
 * Keeps the app's current playlist: an ordered list of songs, the index of the song now playing, a
 * name and a shared-playlist flag. The setPlaylist overloads replace the list and choose the
 * index, the update and add methods change it in place, and nextSong and previousSong move the
 * index without leaving the list. MusicService reads getCurrentSong to choose what to play and
 * calls removeSong once a shared song is heard.
 */
package com.zalsarix.musicalbead.controller.player;

import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Song;

import io.realm.RealmList;

import java.util.List;

public class PlaylistController {

    /**
     * A RealmList made with new is unmanaged, so it works here as a plain in-memory list.
     */
    private RealmList<Song> mCurrentPlaylist;
    /**
     * getCurrentSong reads this without a check, so it must stay below the size whenever the list
     * is not empty.
     */
    private int mSongIndex;
    private String mName;
    private boolean mIsSharedPlaylist = false;

    public PlaylistController() {
        mCurrentPlaylist = new RealmList<>();
        //set song position
        mSongIndex = 0;
        mName = "Current Playlist";
    }

    public void setPlaylist(Song aSong) {
        mCurrentPlaylist.clear();
        mCurrentPlaylist.add(aSong);
        mSongIndex = 0;
    }

    public void setPlaylist(RealmList<Song> aSongs) {
        mCurrentPlaylist.clear();
        mCurrentPlaylist.addAll(aSongs);
        mSongIndex = 0;
    }

    public void setPlaylist(List<Song> aSongs, int aIndex) {
        mCurrentPlaylist.clear();
        mCurrentPlaylist.addAll(aSongs);
        mSongIndex = aIndex;
    }

    /**
     * Keeps the same song current: if song id 7 is current and sits at position 3 of the new list,
     * the index becomes 3; with no match or no current song it becomes 0.
     */
    public void setPlaylist(List<Song> aSongs) {
        Song currentSong = getCurrentSong();
        int index = 0;
        if (currentSong != null) {
            for (int i = 0; i < aSongs.size(); i++) {
                Song song = aSongs.get(i);
                if (song.getId() == currentSong.getId()) {
                    index = i;
                    break;
                }
            }
        }
        setPlaylist(aSongs, index);
    }

    /**
     * If the song is already in the list it becomes current; otherwise the list is replaced by
     * that one song.
     */
    public void updateCurrentPlaylist(Song aSong) {
        if (!mCurrentPlaylist.isEmpty()) {
            int containSong = -1;

            for (int i = 0; i < mCurrentPlaylist.size(); i++) {
                Song songFromList = mCurrentPlaylist.get(i);
                if (songFromList.getId() == aSong.getId()) {
                    containSong = i;
                    break;
                }
            }
            if (containSong >= 0) {
                mSongIndex = containSong;
            } else {
                setPlaylist(aSong);
            }
        } else {
            setPlaylist(aSong);
        }

    }

    /**
     * Appending leaves the index unchanged; an empty list goes through setPlaylist so the index is
     * 0.
     */
    public void addSongToCurrentPlaylist(Song aSong) {
        if (mCurrentPlaylist.isEmpty()) {
            setPlaylist(aSong);
        } else {
            mCurrentPlaylist.add(aSong);
        }
    }

    /**
     * Returns the removed position, or -1. The index resets to 0 only when it now points past the
     * end, e.g. [A,B,C] at 2 without C gives index 0; otherwise it is left as is, and the caller
     * adjusts it.
     */
    public int removeSong(int aSongId) {
        MBLog.i("MB.PlaylistController", ":removeSong = " + aSongId);
        int songIndex = -1;
        if (mCurrentPlaylist.isEmpty()) {
            return songIndex;
        }
        for (int i = 0; i < mCurrentPlaylist.size(); i++) {
            Song songFromList = mCurrentPlaylist.get(i);
            if (songFromList.getId() == aSongId) {
                songIndex = i;
                break;
            }
        }
        if (songIndex != -1) {
            MBLog.i("MB.PlaylistController", ":removeSong at index =  " + songIndex);
            mCurrentPlaylist.remove(songIndex);

            if (mSongIndex >= mCurrentPlaylist.size()) {
                mSongIndex = 0;
            }
        }
        return songIndex;
    }

    public RealmList<Song> getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    public int getSongIndex() {
        return mSongIndex;
    }

    public void setSongIndex(int aSongIndex) {
        mSongIndex = aSongIndex;
    }

    public Song getCurrentSong() {
        if (!mCurrentPlaylist.isEmpty()) {
            return mCurrentPlaylist.get(mSongIndex);
        }
        return null;
    }

    public void nextSong() {
        // Does not wrap; on an empty list size minus 1 is -1, so nothing changes.
        if (mSongIndex < mCurrentPlaylist.size() - 1) {
            mSongIndex++;
        }
    }

    public void previousSong() {
        if (mSongIndex > 0) {
            mSongIndex--;
        }
    }

    public boolean hasNext() {
        // Uses the same bound as nextSong, so it is false on the last song and on an empty list.
        return mSongIndex < mCurrentPlaylist.size() - 1;
    }

    public boolean hasPrevious() {
        return mSongIndex > 0;
    }


    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        this.mName = aName;
    }

    public boolean isSharedPlaylist() {
        return mIsSharedPlaylist;
    }

    public void setSharedPlaylist(boolean aSharedPlaylist) {
        this.mIsSharedPlaylist = aSharedPlaylist;
    }

    /**
     * Returns every field to its constructor state.
     */
    public void reset() {
        mCurrentPlaylist.clear();
        mSongIndex = 0;
        mName = "Current Playlist";
        mIsSharedPlaylist = false;
    }
}
