/*
 * Holds the string constants that serve as keys for values passed between screens, such as song,
 * album, playlist and NFC details and display flags; the class holds nothing else.
 */
package com.zalsarix.musicalbead.ui.util;

public class Extras {
    public static final String SONG_EXTRA = "song";
    public static final String ALBUM_EXTRA = "album";
    public static final String GENRE_EXTRA = "genre";
    public static final String ARTIST_EXTRA = "artist";
    public static final String PLAYLIST_EXTRA = "playlist";
    public static final String SONG_INDEX_EXTRA = "song.index";
    /**
     * SONG_MODE_EXTRA and TITLE_EXTRA have the same value, so a bundle keyed by these constants
     * holds only one of the two at a time.
     */
    public static final String SONG_MODE_EXTRA = "title.bead";
    public static final String TITLE_EXTRA = "title.bead";
    public static final String NFC_EXTRA = "nfc.id";
    public static final String NFC_UID = "nfc.uid";
    public static final String NFC_IMAGE = "nfc.image";
    public static final String PLAYLIST_IMAGE_EXTRA = "playlist.image";
    public static final String PLAYLIST_SUBTITLE_EXTRA = "playlist.subtitle";
    public static final String IN_LIBRARY_EXTRA = "in.library";
    public static final String SPLASH_URL_EXTRA = "splash.url";
    public static final String FROM_NFC_TAG ="from.nfc.tag";

    public static final String SHOULD_HIDE_SONG_COUNT_EXTRA = "should.hide.song.count";
}
