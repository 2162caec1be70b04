/*
 * Sends the OAuth check used by ChangePwdDialog. The device info and the state of the current
 * session user are sent as parameters to a fixed endpoint, and HttpClient parses the reply into an
 * OauthModel for the callback. A logged-in user is required, because getUser().state is read.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class OauthRequest {

    private static final String oauthUrl = "https://api.gamesdk.example/openapiv2/oauth.html";

    public static void requestOauth(Callback<OauthModel> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("device", SdkSession.getInstance().getDeviceInfo());
        headers.put("state", SdkSession.getInstance().getUser().state);

        HttpClient.newRequest().url(oauthUrl).params(headers)
                .request(OauthModel.class, callback);
    }
}
