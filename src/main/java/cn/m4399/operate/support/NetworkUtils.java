/*
 * Answers the yes/no questions the SDK asks before handing work elsewhere: whether the device has
 * a connected network, whether an activity is still usable, whether permissions are granted, and
 * whether an intent resolves or a package is installed. The context comes from AppConfig unless a
 * caller passes one. Every package question goes through packageInfo, where null means not
 * installed. Each question also answers under one or more alias names that forward to a single
 * body.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the network, of activities and of the apps that the SDK hands work to.
 */
public final class NetworkUtils {
    /**
     * Package-private so that FileUtils can read the game box's version through packageInfo.
     */
    static final String PACKAGE_GAME_BOX = "com.m4399.gamecenter";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";

    private NetworkUtils() {
    }

    // Network
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as not
        // connected, as a null context does above.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isConnected(AppConfig.getContext());
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isConnected(context);
    }

    /**
     * A download needs a live activity and the network.
     */
    public static boolean canDownload(Activity activity) {
        // The activity check runs first and short-circuits, so the activity is used as a context
        // only while it is valid.
        return isActive(activity) && isConnected(activity);
    }

    // Activities
    public static boolean isActive(Activity activity) {
        return ActivityUtils.isValid(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isActive(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActive(activity);
    }

    public static boolean hasPermissions(String[] permissions) {
        Context context = AppConfig.getContext();
        // Stops at the first permission that is not granted; an empty array gives true.
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Intents and apps
    public static boolean canResolve(Intent intent) {
        // A null intent gives false without touching the package manager; otherwise the result is
        // true when some activity can handle the intent.
        return intent != null
                && AppConfig.getContext().getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean isIntentAvailable(Intent intent) {
        return canResolve(intent);
    }

    static PackageInfo packageInfo(String packageName) {
        try {
            return AppConfig.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static boolean isInstalled(String packageName) {
        return packageInfo(packageName) != null;
    }

    /**
     * Whether {@code packageName} is {@code expected} and installed.
     */
    public static boolean matchesPackage(String packageName, String expected) {
        // Calling equals on expected lets a null packageName give false; expected itself must not
        // be null.
        return expected.equals(packageName) && isInstalled(packageName);
    }

    public static boolean isGameBoxInstalled() {
        return isInstalled(PACKAGE_GAME_BOX);
    }

    public static boolean isBoxInstalled() {
        return isGameBoxInstalled();
    }

    public static boolean isQQInstalled() {
        return isInstalled(PACKAGE_QQ);
    }

    public static boolean isWeChatInstalled() {
        return isInstalled(PACKAGE_WECHAT);
    }

    public static boolean isWechatInstalled() {
        return isWeChatInstalled();
    }
}
