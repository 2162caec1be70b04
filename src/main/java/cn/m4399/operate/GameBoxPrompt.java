package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.ActivityUtils;

/**
 * Tells the user that what they asked for goes through the game box.
 */
public class GameBoxPrompt {
    public static void show(Activity activity, int messageId) {
        // Shows a message only; the user is not taken anywhere.
        ActivityUtils.showMessage(messageId);
    }
}
