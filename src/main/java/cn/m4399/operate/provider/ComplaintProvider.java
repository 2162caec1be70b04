package cn.m4399.operate.provider;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.InfoData;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The user's messages from the platform's complaint center: the latest one, and the address of a
 * page of the game's.
 */
public class ComplaintProvider {
    private static final String INFO_URL = "https://m.sdk-api.example/openapiv2/complaint-info.html";
    private static final String GAME_URL = "https://m.sdk-api.example/openapiv2/complaint-gameUrl.html";

    /**
     * The latest message; its "id" tells whether it was read.
     */
    public <T extends ApiResponse> void fetchComplaintInfo(Callback<T> callback) {
        fetch(HttpClient.create().url(INFO_URL), callback);
    }

    /**
     * The address ("url") of the game's page {@code key}.
     */
    public <T extends ApiResponse> void fetchGameUrl(String key, Callback<T> callback) {
        fetch(HttpClient.create().url(GAME_URL).param("key", key), callback);
    }

    /**
     * Both requests carry the device info and the state of the session's user at the time of the
     * call.
     */
    private static <T extends ApiResponse> void fetch(HttpClient request, final Callback<T> callback) {
        request.param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .execute(InfoData.class, new Callback<InfoData>() {
                    // The cast is unchecked: T must be InfoData or a type it extends, or reading
                    // the data fails with a ClassCastException.
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResult(AlResult<InfoData> result) {
                        // InfoData serves callers that read it as an ApiResponse too.
                        callback.onResult(new AlResult<>(result, (T) result.data()));
                    }
                });
    }
}
