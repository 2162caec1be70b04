package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * Asks the platform whether this game is activated on this device (conf.html, func=activation).
 */
class ActivationHelper {
    private static final String ACTIVATION_URL = "https://m.operate-api.example/openapiv2/conf.html";

    interface ActivationListener {
        void onResult(int resultCode, String data);
    }

    static void activate(Activity activity, final ActivationListener listener) {
        HttpClient.create()
                .url(ACTIVATION_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .param("func", "activation")
                .execute(Activation.class, new Callback<Activation>() {
                    @Override
                    public void onResult(AlResult<Activation> result) {
                        if (result.success()) {
                            listener.onResult(result.data().state, result.data().message);
                        } else {
                            listener.onResult(result.code(), result.message());
                        }
                    }
                });
    }

    static class Activation implements JsonResponse {
        int state;
        String message;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            return new JsonResultParser().expect(200, "code").dataKey("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            state = json.optInt("state");
            message = json.optString("message");
        }
    }
}
