/*
 * Realm row tying a song id to an item id, with a position in order and an item type. It has no
 * primary key, so the same pair can be stored more than once. itemType takes any int; the two
 * constants below give the album and playlist codes.
 */
package com.zalsarix.musicalbead.model.dao;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class SongOrder extends RealmObject {
    private int itemId;
    private int songId;
    private int order;
    private int itemType;
    public @Ignore
    static final int ITEM_TYPE_ALBUM = 1;
    public @Ignore
    static final int ITEM_TYPE_PLAYLIST = 2;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
