/*
 * Maps a playlist number to a bundled asset icon URI: 1 and 2 pick the second and third images,
 * and every other number, negatives included, falls back to the first.
 */
package com.zalsarix.musicalbead.controller;

public class PrototypeHelper {

    public static String getIconForLibraryByPlaylistNum(int number) {
        String icon;
        if (number == 0) {
            icon = "file:///android_asset/lib_play_1.png"; // as default
        } else if (number == 1) {
            icon = "file:///android_asset/lib_play_2.png";
        } else if (number == 2) {
            icon = "file:///android_asset/lib_play_3.png";
        } else {
            icon = "file:///android_asset/lib_play_1.png"; // as default
        }
        return icon;
    }
}
