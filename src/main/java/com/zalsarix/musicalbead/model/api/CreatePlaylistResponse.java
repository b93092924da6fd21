package com.zalsarix.musicalbead.model.api;

import java.util.List;

/**
 * A playlist as the server returns it after a create or update; also the body of an update.
 */
public class CreatePlaylistResponse {
    private int id;
    private String name;
    private String image;
    private String description;
    private int owner;
    private List<Integer> songs;

    public int getId() {
        return id;
    }

    public void setId(int aId) {
        this.id = aId;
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

    public String getDescription() {
        return description;
    }

    public int getOwner() {
        return owner;
    }

    public void setSongs(List<Integer> aSongs) {
        this.songs = aSongs;
    }
}
