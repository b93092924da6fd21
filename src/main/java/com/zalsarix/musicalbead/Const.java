/*
 * Collects app-wide constants: file extensions, log tags, request parameter names, paging
 * defaults, URI schemes and size limits, with some link values taken from BuildConfig.
 */
package com.zalsarix.musicalbead;

public class Const {

    public static final String SUPPORT_EMAIL = "mailto:support@app.example";

    /**
     * The value ends in "activationCode=", so a code value is appended directly after this prefix.
     */
    public static final String MARKET_LINK_WITH_ACTIVATION_CODE = BuildConfig.MARKET_LINK;
    public static final int DELAY_TIME_MILLIS = 1;
    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_ID = 0;
    /**
     * Opacity values: fully opaque for downloaded items, 0.6 for items not yet stored.
     */
    public static final float ALPHA_DOWNLOADED = 1f;
    public static final float ALPHA_NOT_DOWNLOADED = 0.6f;
    public static final int HUNDRED_PERCENT = 100;

    public static final String MUSIC_FILE_EXT = ".mb";
    public static final String MP3_FILE_EXT = ".mp3";
    /**
     * Evaluates to 4, the length of ".mp3", which is enough to cut that extension from the end of
     * a name.
     */
    public static final int MP3_FILE_EXT_LEN = MP3_FILE_EXT.length();
    public static final String TAG_INTENT = "MB.Intent";
    public static final String TAG_RECEIVER = "MB.Intent.Receiver";

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_ALBUM_ID = "albumID";
    public static final String PARAM_ACTIVATION_CODE = "activationCode";

    public static final String BG_PLAYLIST = "playlist_placeholder";

    public static final int API_DEFAULT_LIMIT = 15;
    public static final int API_DEFAULT_OFFSET = 0;

    public static final String URI_HTTP = "http";
    public static final String URI_EMAIL = "mailto";

    public static final String DEFAULT_INSTRUCTIONS_PDF = "instructions.pdf";
    public static final int PASSWORD_LENGTH = 8;
    public static final String SEPARATOR_ARRAY = ";";

    public static final int NEW_TRACKS_COUNT = 5;
    public static final String PERCENT_CHARACTER = "%";
    /**
     * Computed in int arithmetic as 43,200,000 and only then widened to long; this product fits in
     * an int, so nothing overflows before the widening.
     */
    public static final long MILLIS_12_HOURS = 12 * 60 * 60 * 1000; // 12 hours
    public static final String CREATE_PLAYLIST_ENDPOINT = "playlists/";
    public static final String MB_DIRECTORY_NAME = ".mbpa";
    /**
     * Holds the same value as MB_DIRECTORY_NAME, so MBApplication resolves both songs and playlist
     * icons under one directory name.
     */
    public static final String MB_PLAYLIST_ICON_DIR_NAME = ".mbpa";

    public static final int MAX_RECENT = 25;

    public static final int SHARED_PLAYING_TIME_LIMIT_PERCENT = 75;
    public static final String MUSIC_SERVICE = "Music Service";
    public static final String DOWNLOAD_SERVICE = "Music Download Service";

    public static final String NETWORK_OFFLINE_MSG = "The network connection appears to be offline.";
}
