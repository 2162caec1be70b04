package cn.m4399.operate;

import cn.m4399.operate.provider.SdkSession;

/**
 * The float ball's settings from the game's configuration.
 */
class FabSettings {
    /**
     * Whether the game has the float ball (its user center entry) on.
     */
    static boolean isEnabled() {
        // Read from the login result on every call, so it follows the latest login.
        return SdkSession.getInstance().getLoginResult().userCenter.enabled;
    }
}
