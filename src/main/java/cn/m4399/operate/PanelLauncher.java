package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkSession;

/**
 * Puts the SDK's panel entry, the float ball, over the game when the game's user center is on, and
 * starts watching for screenshots.
 */
class PanelLauncher {
    static ScreenshotWatcher screenshotWatcher;

    void launch(Activity activity) {
        // The float ball shows only when the platform enables the user center for this game.
        if (SdkSession.getInstance().getLoginResult().userCenter.enabled) {
            FloatBallManager.getInstance().show(activity);
        }
        // The game's setting smEnable has screenshots watched, once per process, to offer sharing.
        if (screenshotWatcher == null && OperateCenter.getInstance().getConfig().getSMEnable()) {
            screenshotWatcher = new ScreenshotWatcher();
            screenshotWatcher.observeScreenshots(activity);
        }
    }
}
