package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkSession;

/**
 * Puts the SDK's panel entry, the float ball, over the game when the game's user center is on.
 */
class PanelLauncher {
    void launch(Activity activity) {
        if (SdkSession.getInstance().getLoginResult().userCenter.enabled) {
            FloatBallManager.getInstance().show(activity);
        }
    }
}
