/*
 * Realm row keyed by songId, so at most one is stored per song, holding an int listen percentage
 * and an expiry kept as a plain long; the setters accept any value without range checks.
 */
package com.zalsarix.musicalbead.model.dao;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SharedSong extends RealmObject {
    @PrimaryKey
    private int songId;

    private int listenPercent;

    private long expiredAt;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getListenPercent() {
        return listenPercent;
    }

    public void setListenPercent(int listenPercent) {
        this.listenPercent = listenPercent;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }
}
