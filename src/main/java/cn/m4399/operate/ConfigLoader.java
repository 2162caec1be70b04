/*
 * Fetches the SDK's settings from conf.html with func=sdk and the device info. On success it
 * stores them in SdkSession; on failure it only logs a warning, leaving the session's config as it
 * was.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.ServerConfig;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.HttpClient;

/**
 * Loads the SDK's settings for this game into the session once init has the game's configuration.
 */
class ConfigLoader {
    private static final String CONFIG_URL = "https://m.operate-api.example/openapiv2/conf.html";

    /**
     * Returns before the reply arrives, and callers get no signal when the config reaches the
     * session.
     */
    void load() {
        final SdkSession session = SdkSession.getInstance();
        HttpClient.create()
                .url(CONFIG_URL)
                .param("device", session.getDeviceInfo())
                .param("func", "sdk")
                .execute(ServerConfig.class, new Callback<ServerConfig>() {
                    @Override
                    public void onResult(AlResult<ServerConfig> result) {
                        if (result.success()) {
                            session.setConfig(result.data());
                        } else {
                            Logger.warn("Load sdk config failed: %s", result.message());
                        }
                    }
                });
    }
}
