/*
 * Keeps one shared, ordered list of song ids queued for download, created on the first getInstance
 * call; callers add batches, read the list and clear it.
 */
package com.zalsarix.musicalbead.controller.util;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
    public static final String TAG = "DownloadHelper";
    public static DownloadHelper sInstance;
    private List<Integer> mSongIdsList = new ArrayList<>();

    public static synchronized DownloadHelper getInstance() {
        if (null == sInstance) {
            sInstance = new DownloadHelper();
        }
        return sInstance;
    }

    /**
     * Add download song ids to list
     * @param songIdsList list of song ids to download
     */
    public void addDownloadSongs(List<Integer> songIdsList) {
        if (songIdsList.isEmpty()) {
            return;
        }
        for (int i = 0; i < songIdsList.size(); i++) {
            int songId = songIdsList.get(i);
            // Integer ids are compared by value, so adding [3, 5, 3] to an empty list leaves [3,
            // 5]; each check scans the whole list.
            if (!mSongIdsList.contains(songId)) {//skip duplicate song ids
                mSongIdsList.add(songId);
            }
        }
    }

    public List<Integer> getDownloadSongIds() {
        // Returns the live list, so later adds or a reset show through to any caller holding it.
        return mSongIdsList;
    }

    public void resetDownloadSongIds() {
        if (null != mSongIdsList) {
            mSongIdsList.clear();
        }
    }
}
