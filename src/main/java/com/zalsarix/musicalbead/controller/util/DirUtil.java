package com.zalsarix.musicalbead.controller.util;

import android.content.Context;

import java.io.File;

public final class DirUtil {
    /**
     * Create a new directory
     * @param context app context
     * @param name    directory name
     * @return new directory
     */
    public static File createDirectory(Context context, String name) {
        // Reuses an existing directory under the app's internal files dir. Returns null when
        // creation fails, so callers must check for null.
        File directory = new File(context.getFilesDir(), name);
        if (!directory.exists() && !directory.mkdirs()) {
            MBLog.e("DirUtil", "Cannot create directory named = " + name);
            return null;
        }
        return directory;
    }
}
