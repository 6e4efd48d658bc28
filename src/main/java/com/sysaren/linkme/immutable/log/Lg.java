/*
 * Static wrappers over android.util.Log, one per level, all under the same tag; only the warning
 * and error forms take a throwable, whose stack trace the platform log appends.
 */
package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * The app's log, written under one tag.
 */
public class Lg {

    private static final String TAG = "linkme";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
