package cn.m4399.operate.main.bindphone;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * Binding the user's phone: the platform's page binds it, and its state is asked of the platform.
 */
public class BindPhoneHelper {
    private static final String BIND_URL = "https://m.operate-api.example/openapiv2/bind-phone.html";

    public static void start(Activity activity, OpeResultListener listener) {
        String url = Uri.parse(BIND_URL).buildUpon()
                .appendQueryParameter("state", SdkSession.getInstance().getUser().state).toString();
        new HtmlFullScreenDialog(activity, url, new AbsDialog.Builder()).show();
    }

    /**
     * Tells the listener whether the user's phone is bound (its number as the result).
     */
    public static void observe(final OpeResultListener listener) {
        HttpClient.create().url(BIND_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .param("func", "state")
                .execute(PhoneState.class, new Callback<PhoneState>() {
                    @Override
                    public void onResult(AlResult<PhoneState> r) {
                        listener.onResult(r.success() ? OperateCode.SUCCESS : OperateCode.FAILED,
                                r.success() ? r.data().phone : r.message());
                    }
                });
    }

    static class PhoneState implements JsonResponse {
        String phone;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            phone = json.optString("phone");
        }
    }
}
