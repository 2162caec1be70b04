package cn.m4399.operate;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * Asks the platform whether the float ball has news for the user (its badge); the answer
 * succeeds only when it has.
 */
class FabStatusFetcher {
    private static final String URL = "https://m.sdk-api.example/openapiv2/complaint-fabStatus.html";

    void fetch(final Callback<Void> callback) {
        HttpClient.create().url(URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .execute(ApiResponse.class, new Callback<ApiResponse>() {
                    @Override
                    public void onResult(AlResult<ApiResponse> result) {
                        // A failed request and a reply code other than 200 both give BAD, so the
                        // caller cannot tell "no news" from an error.
                        boolean news = result.success() && result.data().getJson().optInt("code") == 200;
                        callback.onResult(news ? AlResult.OK : AlResult.BAD);
                    }
                });
    }
}
