package cn.m4399.operate.account.onekey.main;

import android.text.TextUtils;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * Loads the one-key login configuration of the game (the operators and their keys) and keeps the
 * last one that loaded.
 */
class ConfigLoader {
    /**
     * Used when ApiResolver gives no API host, whether null or empty.
     */
    private static final String DEFAULT_API = "https://m.sdk-api.example";
    private static final String CONFIG_PATH = "/openapiv2/oauth-oneKeyConfig.html";
    private ClientConfig config;

    /**
     * Loads the configuration again.
     */
    void fetch(final Callback<ClientConfig> callback) {
        LoginManager manager = LoginManager.getInstance();
        String api = ApiResolver.resolveApi();
        String appKey = manager.getAppKey();
        // The sign is built from the app key and request id, so those two params must match what
        // it was built from.
        HttpClient.create().url((TextUtils.isEmpty(api) ? DEFAULT_API : api) + CONFIG_PATH)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("app_key", appKey)
                .param("request_id", manager.getRequestId())
                .param("sign", ApiResolver.encodeArgs(appKey, manager.getRequestId()))
                .execute(ClientConfig.class, new Callback<ClientConfig>() {
                    @Override
                    public void onResult(AlResult<ClientConfig> result) {
                        // Only a success replaces the kept configuration; a failure keeps the
                        // earlier one and is passed on as it came.
                        if (result.success()) {
                            config = result.data();
                        }
                        callback.onResult(result);
                    }
                });
    }

    /**
     * The configuration kept, or a new one when none is kept.
     */
    void get(Callback<ClientConfig> callback) {
        // A kept configuration that is no longer valid is loaded again rather than reused.
        if (config != null && config.valid()) {
            callback.onResult(new AlResult<>(AlResult.OK, config));
        } else {
            fetch(callback);
        }
    }

    /**
     * Loads the configuration for the next login, after one failed.
     */
    void prefetch() {
        // The result is dropped here; a success is still kept through fetch.
        fetch(new Callback<ClientConfig>() {
            @Override
            public void onResult(AlResult<ClientConfig> result) {
            }
        });
    }
}
