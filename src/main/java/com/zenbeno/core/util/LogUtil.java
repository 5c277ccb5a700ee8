/*
 * Static logging wrappers for each Android Log level, all under one fixed tag, that print only
 * when the isDebug flag is set and the message is non-null.
 */
package com.zenbeno.core.util;

import android.util.Log;

public final class LogUtil {

    /**
     * Gates every method below; when false, each call returns before reaching Log.
     */
    private static boolean isDebug;
    /**
     * Shared tag for all output, so filtering logcat by this tag shows every message from these
     * methods.
     */
    public static final String TAG_GF = "KED_CN_TAG";

    public static void v(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.v(TAG_GF, msg);

    }

    /**
     * The Throwable overloads check only the message; the Throwable is passed on to Log as given,
     * even when null.
     */
    public static void v(String msg, Throwable e) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.v(TAG_GF, msg, e);
    }

    public static void d(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.d(TAG_GF, msg);
    }

    public static void d(String msg, Throwable e) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.d(TAG_GF, msg, e);
    }

    public static void i(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.i(TAG_GF, msg);
    }

    public static void i(String msg, Throwable e) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.i(TAG_GF, msg, e);
    }

    public static void w(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.w(TAG_GF, msg);
    }

    public static void w(String format, Throwable e) {
        if (!isDebug || format == null) {
            return;
        }
        Log.w(TAG_GF, format, e);
    }

    public static void e(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.e(TAG_GF, msg);
    }

    public static void e(String msg, Throwable e) {
        if (!isDebug || msg == null) {
            return;
        }
        Log.e(TAG_GF, msg, e);
    }
}
