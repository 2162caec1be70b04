package com.elvatix.library.util;

import android.util.Log;

import com.elvatix.adunion.core.SDKConfiguration;

/**
 * Logging of the ad union; flog lines are the SDK's trace and are written only in debug (test) mode.
 */
public class LogUtils {

    private static final String TAG = "AdUnion";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void flog(String msg) {
        flog(TAG, msg);
    }

    public static void flog(String tag, String msg) {
        // Checked on every call, so a change of the debug flag takes effect at once.
        if (SDKConfiguration.getDebug()) {
            Log.d(tag, msg);
        }
    }
}
