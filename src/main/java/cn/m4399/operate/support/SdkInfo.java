package cn.m4399.operate.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * What the SDK knows of the device: its Android version and its network.
 */
public final class SdkInfo {
    /**
     * The device's API level.
     */
    public static final int apiLevel = Build.VERSION.SDK_INT;
    /**
     * The device's Android version.
     */
    public static final String version = Build.VERSION.RELEASE;

    private SdkInfo() {
    }

    /**
     * "wifi", "mobile", another type's name in lower case, or "none" with no connection.
     */
    public static String getNetworkType() {
        // A null context or no active connection gives "none".
        Context context = AppConfig.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // getTypeName gives e.g. "WIFI". Locale.US keeps lower-casing from turning it into a
        // dotless "wıfı" under a Turkish locale.
        return info.getTypeName().toLowerCase(java.util.Locale.US);
    }

    /**
     * Videos of the user centre resume only when they can load.
     */
    public static boolean canResumeVideos() {
        // Same test as NetworkUtils.isConnected: no context or no connection means false.
        return NetworkUtils.isConnected();
    }
}
