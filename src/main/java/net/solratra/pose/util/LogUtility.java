package net.solratra.pose.util;

import android.util.Log;

/**
 * The app's log lines, all under one tag.
 */
public class LogUtility {
    private static final String TAG = "pose";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
