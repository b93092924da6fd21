package com.zalsarix.musicalbead.controller.util;

import android.util.Log;

/**
 * Wrapper around {@link Log} that only writes log messages when {@link #prodLog} or
 * {@link #isDev} is enabled.
 */
public final class MBLog {
    /**
     * Both defaults leave logging on. Output stops only when prodLog and isDev are both false.
     */
    public static boolean isDev;
    public static boolean prodLog = true;

    /**
     * Prefix for log tags. All log tags should be made up of a short identifiable tag, prefixed
     * by {@link #LOG_PREFIX}
     */
    private static final String LOG_PREFIX = "MB.";

    /**
     * Length of {@link #LOG_PREFIX}.
     */
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

    /**
     * Maximum length of a tag, per Android's documentation
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;


    /**
     * Given a tag's base name, normalizes the tag by adding the {@link #LOG_PREFIX} and ensuring
     * that the total tag length does not exceed log limit
     */
    public static String makeLogTag(final String baseName) {
        // The prefix leaves 23 - 3 = 20 characters. A longer name is cut to 19, so a 25-character
        // name gives a 22-character tag, while a 20-character name is kept whole and gives 23. A
        // null baseName throws.
        if (baseName.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + baseName.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + baseName;
    }

    /**
     * Logging priority: <code>WARN</code>.
     *
     * @return number of bytes written
     */

    public static int w(String tag, String msg, Throwable tr) {
        // When suppressed, nothing is written and the priority constant (Log.WARN, 5) is returned
        // instead of a byte count. Every method below uses the same gate.
        if (!prodLog && !isDev) {
            return Log.WARN;
        }
        return android.util.Log.w(tag, msg, tr);
    }

    /**
     * Logging priority: <code>VERBOSE</code>.
     *
     * @return number of bytes written
     */
    public static int v(String aTag, String aMessage) {
        if (!prodLog && !isDev) {
            return Log.VERBOSE;
        }
        return android.util.Log.v(aTag, aMessage);
    }

    /**
     * Logging priority: <code>VERBOSE</code>.
     *
     * @return number of bytes written
     */
    public static int v(String aTag, String aMessage, Throwable aThrowable) {
        if (!prodLog && !isDev) {
            return Log.VERBOSE;
        }
        return android.util.Log.v(aTag, aMessage, aThrowable);
    }

    /**
     * Logging priority: <code>INFO</code>.
     */
    public static int i(String tag, String msg) {
        if (!prodLog && !isDev) {
            return Log.INFO;
        }
        return android.util.Log.i(tag, msg);
    }

    /**
     * Logging priority: <code>INFO</code>.
     */
    public static int i(String tag, String msg, Throwable tr) {
        if (!prodLog && !isDev) {
            return Log.INFO;
        }
        return android.util.Log.i(tag, msg, tr);
    }

    /**
     * Logging priority: <code>ERROR</code>.
     */
    public static int e(String aTag, String aMessage) {
        if (!prodLog && !isDev) {
            return Log.ERROR;
        }
        return android.util.Log.e(aTag, aMessage);
    }

    /**
     * Logging priority: <code>ERROR</code>.
     */
    public static int e(String aTag, String aMessage, Throwable aThrowable) {
        if (!prodLog && !isDev) {
            return Log.ERROR;
        }
        return android.util.Log.e(aTag, aMessage, aThrowable);
    }

    /**
     * Logging priority: <code>DEBUG</code>.
     */
    public static int d(String aTag, String aMessage) {
        if (!prodLog && !isDev) {
            return Log.DEBUG;
        }
        return android.util.Log.d(aTag, aMessage);
    }

    /**
     * Logging priority: <code>DEBUG</code>.
     */
    public static int d(String aTag, String aMessage, Throwable aThrowable) {
        if (!prodLog && !isDev) {
            return Log.DEBUG;
        }
        return android.util.Log.d(aTag, aMessage, aThrowable);
    }

    /**
     * WARNING: Don't use this when obfuscating class names with Proguard!
     */
    public static String makeLogTag(Class cls) {
        // The tag follows the class's simple name, so renaming the class changes its log tag.
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Warning.
     */
    public static int w(String aTag, Throwable aThrowable) {
        if (!prodLog && !isDev) {
            return Log.WARN;
        }
        return android.util.Log.w(aTag, aThrowable);
    }

    /**
     * Warning.
     */
    public static int w(String aTag, String aMessage) {
        if (!prodLog && !isDev) {
            return Log.WARN;
        }
        return android.util.Log.w(aTag, aMessage);
    }
}
