/*
 * Unrelated static helpers for files, playlists, text encoding and opening external apps. They
 * share no state beyond the application Realm used by createPlaylist.
 */
package com.zalsarix.musicalbead.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zalsarix.musicalbead.Const;
import com.zalsarix.musicalbead.MBApplication;
import com.zalsarix.musicalbead.R;
import com.zalsarix.musicalbead.controller.PrototypeHelper;
import com.zalsarix.musicalbead.controller.util.MBLog;
import com.zalsarix.musicalbead.model.dao.Playlist;

import java.io.File;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Util {

    /**
     * Offset that lifts every id made by createPlaylist to at least this value.
     */
    public static final int PLAYLIST_INDEXES = 1000000000;

    public static void deleteFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Creates a playlist in the application Realm with the id after the largest stored one, raised
     * by PLAYLIST_INDEXES when it is below that offset. The icon is picked from playlist numbers 0
     * to 2 at random. For example, a largest id of 41 gives 1000000042, and 1000000005 gives
     * 1000000006.
     */
    public static Playlist createPlaylist(String aName) {
        MBApplication.with().getRealm().beginTransaction();
        int nextID = MBApplication.with().getRealm().where(Playlist.class).max("id").intValue() + 1;
        if (nextID < PLAYLIST_INDEXES) {
            nextID += PLAYLIST_INDEXES;
        }
        Playlist playlist = MBApplication.with().getRealm().createObject(Playlist.class, nextID);
        playlist.setName(aName);
        playlist.setInLibrary(true);
        int number = (new Random()).nextInt(3);
        playlist.setImage(PrototypeHelper.getIconForLibraryByPlaylistNum(number));
        MBApplication.with().getRealm().commitTransaction();
        return playlist;
    }

    /**
     * Formats the bytes as one unsigned number in lowercase hex, zero-padded to two digits per
     * byte so leading zero bytes survive. For example, {0x00, 0x0f} gives 000f.
     */
    public static String bin2hex(byte[] data) {
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }

    public static Spanned fromHtml(String html) {
        Spanned result;
        // API 24 added the overload that takes flags; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Joins the map keys in iteration order, putting the separator before each key and then
     * dropping the first character, which removes one leading separator character. With a comma,
     * keys 5 and 8 give 5,8. An empty map gives an empty string, and an exception during iteration
     * gives null.
     */
    public static String buildSongArrayIdsFromMap(Map<?, ?> mapSongs) {
        String arraySongIds = "";
        try {
            Iterator iterator = mapSongs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                arraySongIds += Const.SEPARATOR_ARRAY;
                arraySongIds += pair.getKey();
            }
            if (!TextUtils.isEmpty(arraySongIds)) {
                arraySongIds = arraySongIds.substring(1);
            }
        } catch (Exception e) {
            MBLog.e("Error:", "buildSongArrayIdsFromMap: " + e.getMessage());
            return null;
        }

        return arraySongIds;
    }

    public static void openLink(Context aContext, String aLink) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aLink));
        aContext.startActivity(browserIntent);
    }

    /**
     * aMailTo is parsed as the SENDTO target; the subject is the app name and the chooser title
     * comes from R.string.mail_to.
     */
    public static void openMailTo(Context aContext, String aMailTo) {
        Uri emailUri = Uri.parse(aMailTo);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, aContext.getResources().getString(R.string.app_name));

        aContext.startActivity(Intent.createChooser(sendIntent, aContext.getResources().getText(R.string.mail_to)));
    }

}
