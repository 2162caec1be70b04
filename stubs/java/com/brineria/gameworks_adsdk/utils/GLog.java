// Stands in for the Gameworks host SDK (utils): the host's logger, writing to android.util.Log; only the
// calls that GWADSDK_m4399 makes.
package com.brineria.gameworks_adsdk.utils;

import android.util.Log;

public class GLog {
    private static final String TAG = "GWADSDK";

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void LogError(String msg) {
        Log.e(TAG, msg);
    }
}
