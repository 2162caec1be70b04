package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.ResUtils;

/**
 * A notice to the player, with one button that closes it.
 */
public class Prompt {
    public static void show(Activity activity, int messageId) {
        // messageId is a string resource, resolved before the tip is shown.
        MessageDialogs.showTip(activity, ResUtils.getString(messageId), false);
    }
}
