package com.zalsarix.musicalbead.model;

import android.text.TextUtils;

import com.zalsarix.musicalbead.model.dao.Album;
import com.zalsarix.musicalbead.model.dao.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers for the model classes.
 */
public class ModelUtil {

    /**
     * @param aSong a song
     * @return the names of the song's albums joined by ", ", or "" when it has none
     */
    public static String generateAlbumName(Song aSong) {
        List<String> names = new ArrayList<>();
        if (aSong.getAlbums() != null) {
            for (Album album : aSong.getAlbums()) {
                if (!TextUtils.isEmpty(album.getName())) {
                    names.add(album.getName());
                }
            }
        }
        return TextUtils.join(", ", names);
    }
}
