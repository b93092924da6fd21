package com.zalsarix.musicalbead.controller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.text.TextUtils;

import com.zalsarix.musicalbead.BuildConfig;
import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.model.dao.User;
import com.zalsarix.musicalbead.ui.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps one private preferences file named "com.zalsarix.musicalbead". Writes use apply(), so
 * reads see a new value at once while the disk write finishes in the background.
 */
public class PreferenceHelper {
    /**
     * Keys join the package name and suffix with no separator, for example
     * "com.zalsarix.musicalbeadauth". Changing a key string orphans values already stored.
     */
    public static final String PREF_ALREADY_LISTEN_NFC = BuildConfig.APPLICATION_ID + "already_listen_nfc";
    public static final String PREF_IS_MUSIC_PLAYING_IN_SERVICE = BuildConfig.APPLICATION_ID + "is_music_playing_in_service";
    public static final String PREF_AUTH = BuildConfig.APPLICATION_ID + "auth";
    public static final String PREF_FIRST_NAME = BuildConfig.APPLICATION_ID + "first_name";
    public static final String PREF_LAST_NAME = BuildConfig.APPLICATION_ID + "last_name";
    public static final String PREF_EMAIL = BuildConfig.APPLICATION_ID + "email";
    public static final String PREF_BIRTHDAY = BuildConfig.APPLICATION_ID + "birthday";
    public static final String PREF_PICTURE = BuildConfig.APPLICATION_ID + "picture";
    public static final String PREF_ID = BuildConfig.APPLICATION_ID + "id";
    public static final String PREF_AUTO_PLAY_SHARED_SONGS = BuildConfig.APPLICATION_ID + "pref_auto_play_shared_songs";
    public static final String PREF_IS_LIBRARY_DOWNLOADED = BuildConfig.APPLICATION_ID + "is_library_downloaded";
    public static final String PREF_IS_PLAYLIST_DOWNLOADED = BuildConfig.APPLICATION_ID + "is_playlist_downloaded";
    public static final String PREF_IS_SHARED_DOWNLOADED = BuildConfig.APPLICATION_ID + "is_shared_downloaded";
    public static final String PREF_ARRAY_SONG_IDS_DOWNLOAD = BuildConfig.APPLICATION_ID + "array_song_ids_download";
    public static final String PREF_IS_FIRST_LAUNCH = BuildConfig.APPLICATION_ID + "pref_is_first_launch";
    public static final String PREF_EXPIRED_SHARED_SONG = BuildConfig.APPLICATION_ID + "pref_expired_shared_song";
    public static final String PREF_INIT_TIME_SHARED_SONG = BuildConfig.APPLICATION_ID + "pref_init_time_shared_song";

    SharedPreferences mSharedPreferences;

    public PreferenceHelper(Context aContext) {
        mSharedPreferences = aContext.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
    }

    /**
     * Save authorization
     *
     * @param aAUTH authorization string
     */
    public void saveAuth(String aAUTH) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_AUTH, aAUTH);
        editor.apply();
    }

    /**
     * Get authorization
     *
     * @return authorization string
     */
    public String getAuth() {
        // Returns "" when no auth has been saved.
        return mSharedPreferences.getString(PREF_AUTH, "");
    }

    /**
     * aUser must not be null. Putting a null string for a key removes that key.
     */
    public void saveLoggedUser(User aUser) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_EMAIL, aUser.getEmail());
        editor.putString(PREF_PICTURE, aUser.getPicture());
        editor.putString(PREF_FIRST_NAME, aUser.getFirstName());
        editor.putString(PREF_LAST_NAME, aUser.getLastName());
        editor.putInt(PREF_ID, aUser.getId());
        editor.apply();
    }

    /**
     * Never returns null. Missing fields come back as "" and id 0, so a logged-out state shows as
     * id 0.
     */
    public User getLoggedUser() {
        User user = new User();
        String email = mSharedPreferences.getString(PREF_EMAIL, "");
        user.setEmail(email);
        user.setFirstName(mSharedPreferences.getString(PREF_FIRST_NAME, ""));
        user.setLastName(mSharedPreferences.getString(PREF_LAST_NAME, ""));
        user.setPicture(mSharedPreferences.getString(PREF_PICTURE, ""));
        user.setId(mSharedPreferences.getInt(PREF_ID, 0));
        return user;
    }

    /**
     * Also resets app flags, so afterwards isFirstLaunching(), isExpiredSharedSong() and
     * isLibraryDownloaded() report true again. The playlist and shared-song download flags and the
     * NFC discovered value are kept.
     */
    public void clearLoggedUser() {
        mSharedPreferences.edit().remove(PREF_EMAIL)
                .remove(PREF_FIRST_NAME)
                .remove(PREF_LAST_NAME)
                .remove(PREF_PICTURE)
                .remove(PREF_ID)
                .remove(PREF_AUTH)
                .remove(PREF_ALREADY_LISTEN_NFC)
                .remove(PREF_IS_MUSIC_PLAYING_IN_SERVICE)
                .remove(PREF_AUTO_PLAY_SHARED_SONGS)
                .remove(PREF_IS_LIBRARY_DOWNLOADED)
                .remove(PREF_ARRAY_SONG_IDS_DOWNLOAD)
                .remove(PREF_IS_FIRST_LAUNCH)
                .remove(PREF_INIT_TIME_SHARED_SONG)
                .remove(PREF_EXPIRED_SHARED_SONG)
                .apply();
    }

    public void setAlreadyListenNfc(String aNfcChipUid) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PREF_ALREADY_LISTEN_NFC, aNfcChipUid);
        editor.apply();
    }

    public String getAlreadyListenNfc() {
        return mSharedPreferences.getString(PREF_ALREADY_LISTEN_NFC, "");
    }

    /**
     * Keyed by the NFC action string rather than a PREF_ constant, so clearLoggedUser() leaves it
     * in place.
     */
    public void setNfcDiscoveredUID(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(NfcAdapter.ACTION_NDEF_DISCOVERED, value);
        editor.apply();
    }

    public String getNfcDiscoveredUID() {
        return mSharedPreferences.getString(NfcAdapter.ACTION_NDEF_DISCOVERED, "");
    }

    public void removeNfcDiscoveredUID() {
        mSharedPreferences.edit().remove(NfcAdapter.ACTION_NDEF_DISCOVERED).apply();
    }

    public void setIsMusicPlayingInService(boolean isPlaying) {
        mSharedPreferences.edit().putBoolean(PREF_IS_MUSIC_PLAYING_IN_SERVICE, isPlaying).apply();
    }

    public boolean isMusicPlayingInService() {
        return mSharedPreferences.getBoolean(PREF_IS_MUSIC_PLAYING_IN_SERVICE, false);
    }

    public void setAutoPlaySharedSongs(boolean auto) {
        mSharedPreferences.edit().putBoolean(PREF_AUTO_PLAY_SHARED_SONGS, auto).apply();
    }

    public boolean needToPlaySharedSongs() {
        return mSharedPreferences.getBoolean(PREF_AUTO_PLAY_SHARED_SONGS, false);
    }

    /**
     * Set the boolean value to indicate that the player is currently download library or not
     *
     * @param isDownloaded
     */
    public void setIsLibraryDownloaded(boolean isDownloaded) {
        mSharedPreferences.edit().putBoolean(PREF_IS_LIBRARY_DOWNLOADED, isDownloaded).apply();
    }

    public boolean isLibraryDownloaded() {
        // Defaults to true, so an absent key reads as downloaded until false is stored.
        return mSharedPreferences.getBoolean(PREF_IS_LIBRARY_DOWNLOADED, true);
    }

    /**
     * Set the boolean value to indicate that the player is currently download playlist or not
     *
     * @param isDownloaded
     */
    public void setIsPlaylistDownloaded(boolean isDownloaded) {
        mSharedPreferences.edit().putBoolean(PREF_IS_PLAYLIST_DOWNLOADED, isDownloaded).apply();
    }

    public boolean isPlaylistDownloaded() {
        // Same true default as isLibraryDownloaded().
        return mSharedPreferences.getBoolean(PREF_IS_PLAYLIST_DOWNLOADED, true);
    }

    /**
     * Set the boolean value to indicate that the player is currently download shared songs or not
     *
     * @param isDownloaded
     */
    public void setIsSharedSongDownloaded(boolean isDownloaded) {
        mSharedPreferences.edit().putBoolean(PREF_IS_SHARED_DOWNLOADED, isDownloaded).apply();
    }

    public boolean isSharedSongDownloaded() {
        // Same true default as isLibraryDownloaded().
        return mSharedPreferences.getBoolean(PREF_IS_SHARED_DOWNLOADED, true);
    }

    /**
     * Add new list song's ids to song's ids downloaded
     *
     * @param newArrSongIds new list of song ids separated by ';'
     */
    public synchronized void addArraySongIdsDownload(String newArrSongIds) {
        // The read-merge-write is serialized only among calls on this same PreferenceHelper
        // instance.
        String oldArrSongIds = getArraySongIdsDownload();
        Map<String, String> mapIds = new LinkedHashMap<>(); //keep the order for items added

        //add old items first
        if (!TextUtils.isEmpty(oldArrSongIds)) {
            // Old ids go in first so they keep their positions, and re-putting an existing key
            // leaves its position unchanged. For example, old "3;5" and new "5;7" give keys 3, 5,
            // 7 in that order.
            final String[] arrOfIds = oldArrSongIds.split(Const.SEPARATOR_ARRAY);
            for (int i = 0; i < arrOfIds.length; i++) {
                String id = arrOfIds[i];
                mapIds.put(id, id); //it will prevent duplicate items
            }
        }
        //overwrite new item to map list (if existing) or add new (if not existing)
        if (!TextUtils.isEmpty(newArrSongIds)) {
            final String[] arrOfIds = newArrSongIds.split(Const.SEPARATOR_ARRAY);
            for (int i = 0; i < arrOfIds.length; i++) {
                String id = arrOfIds[i];
                mapIds.put(id, id);
            }
        }

        //build to new list string ids
        final String saveArrSongIds = Util.buildSongArrayIdsFromMap(mapIds);
        // getArraySongIdsDownload() sees this value immediately, even before the disk write
        // completes.
        mSharedPreferences.edit().putString(PREF_ARRAY_SONG_IDS_DOWNLOAD, saveArrSongIds).apply();
    }

    /**
     * Get the list of downloaded song ids
     *
     * @return song ids separated by ';'
     */
    public String getArraySongIdsDownload() {
        return mSharedPreferences.getString(PREF_ARRAY_SONG_IDS_DOWNLOAD, "");
    }

    /**
     * Check if this is the first launching or not
     * @return if there are no launching before or not
     */
    public boolean isFirstLaunching() {
        // True until onFinishFirstLaunching() stores false.
        return mSharedPreferences.getBoolean(PREF_IS_FIRST_LAUNCH, true);
    }

    /**
     * Handle when launching process finished
     */
    public void onFinishFirstLaunching() {
        mSharedPreferences.edit().putBoolean(PREF_IS_FIRST_LAUNCH, false).apply();
    }

    public void setExpiredSharedSong(boolean aIsExpired) {
        mSharedPreferences.edit().putBoolean(PREF_EXPIRED_SHARED_SONG, aIsExpired).apply();
    }

    public boolean isExpiredSharedSong() {
        // An absent key counts as expired.
        return mSharedPreferences.getBoolean(PREF_EXPIRED_SHARED_SONG, true);
    }

    /**
     * Save the time of first entering the shared song deep link
     */
    public void setInitTimeSharedSong() {
        // Overwrites any earlier value on every call. This is wall-clock time, so changing the
        // device clock shifts it.
        long now = System.currentTimeMillis();
        mSharedPreferences.edit().putLong(PREF_INIT_TIME_SHARED_SONG, now).apply();
    }

    /**
     * Get the time of first entering the shared song deep link
     * @return time in milliseconds, or 0 if not set
     */
    public long getInitTimeSharedSong() {
        return mSharedPreferences.getLong(PREF_INIT_TIME_SHARED_SONG, 0);
    }
}
