package cn.m4399.operate;

import android.app.Activity;

/**
 * {@link MessageDialogs}' tip about the game box (to get it, or a newer one), under the name that
 * the share page uses.
 */
public class GameBoxDialog extends MessageDialogs {
    public static void show(Activity activity, String message, boolean forced) {
        // The arguments go unchanged to MessageDialogs.showTip.
        showTip(activity, message, forced);
    }
}
