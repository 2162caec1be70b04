package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;

/**
 * Sets up the SDK's requests for this game: debug builds let web views accept test certificates,
 * and cloud games tell the platform so in their user agent.
 */
class HttpInitializer {
    void init(Activity activity, boolean debug, boolean forCloud) {
        AppConfig config = AppConfig.get();
        // Set on every call, so an init with debug false turns the skip off again.
        config.skipSslCheck = debug;
        if (forCloud) {
            // Appended to the current agent, so every init with forCloud adds the marker once
            // more.
            config.userAgent = config.userAgent + " CloudGame";
        }
        Logger.info("Http of %s: debug %s, cloud %s", activity.getPackageName(), debug, forCloud);
    }
}
