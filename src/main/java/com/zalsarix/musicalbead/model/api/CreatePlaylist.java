package com.zalsarix.musicalbead.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of POST playlists/: name, song ids in order and the uploaded image's URL.
 */
public class CreatePlaylist {
    private String name;
    private List<Integer> songs;
    @SerializedName("image_url")
    private String imageUrl;

    public void setName(String aName) {
        this.name = aName;
    }

    public void setSongs(List<Integer> aSongs) {
        this.songs = aSongs;
    }

    public void setImageUrl(String aImageUrl) {
        this.imageUrl = aImageUrl;
    }
}
