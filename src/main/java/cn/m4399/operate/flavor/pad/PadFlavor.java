package cn.m4399.operate.flavor.pad;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

/**
 * The flavor of games run by the game box client on pads: once initialised, the game's activity
 * is held in landscape before the SDK's panel starts.
 */
public class PadFlavor {
    /**
     * Set by init and never cleared.
     */
    private static boolean enabled;

    public static void init(Activity activity) {
        enabled = true;
    }

    public static void start(Activity activity, Callback<Void> callback) {
        if (enabled) {
            // Set before the callback, so whatever it starts opens in landscape; without init only
            // the callback runs.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        callback.onResult(AlResult.OK);
    }
}
