package cn.m4399.operate;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The notice the float ball shows beside it: "title", "content", "url" and "time" (when it ends);
 * the answer succeeds only when there is one.
 */
class NoticeFetcher {
    private static final String URL = "https://m.sdk-api.example/openapiv2/complaint-fabNotice.html";

    void fetch(final Callback<InfoData> callback) {
        HttpClient.create().url(URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .execute(InfoData.class, new Callback<InfoData>() {
                    @Override
                    public void onResult(AlResult<InfoData> result) {
                        // Both transport success and a body code of 200 are needed; any other code
                        // means there is no notice.
                        boolean found = result.success() && result.data().getJson().optInt("code") == 200;
                        // Failures keep the original code and message but carry no data.
                        callback.onResult(found ? result : new AlResult<InfoData>(result.code(), false, result.message()));
                    }
                });
    }
}
