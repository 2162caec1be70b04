/*
 * Builds the login server requests. It fetches an OauthModel, either for a given user or for the
 * current device with its saved account names. It also checks the web login URLs by trying the
 * main one and then the backup. Failed requests and failed URL checks are logged through
 * EventTracker, except network errors when fetching the model. Every method answers through its
 * callback.
 */
package cn.m4399.operate.account;

import android.os.Build;

import cn.m4399.operate.EventTracker;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.SimpleResponse;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

class OauthRequest {

    private static final String oauthUrl =
            "https://api.operate.example/openapiv2/oauth.html";

    /**
     * The given user's state is sent instead of the session user's, so a stored user can be
     * checked; source is the login-type pref.
     */
    void fetchOauth(UserModel user, Callback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", user.state);
        params.put("source", Prefs.getString("key_login_type", "4399"));

        HttpClient
                .getInstance()
                .url(oauthUrl)
                .params(params)
                .request(OauthModel.class, callback);
    }

    /**
     * Reports the first URL that passes as OK with that URL. For example, if the main URL fails
     * and the backup passes, the backup URL is returned. If both fail, the result is code 23, not
     * successful, with the URL error message.
     */
    void validateWebUrl(String oauthMainUrl, final String oauthBackupUrl,
                        final Callback<String> callback) {
        // 先验证主网址
        OauthRequest.this.validateUrl("login.web.validate_main",
                oauthMainUrl, new Callback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> r) {
                        if (r.success()) {
                            callback.onResult(new AlResult<String>(AlResult.OK, oauthMainUrl));
                            return;
                        }

                        // 主网址无效，验证备用网址
                        OauthRequest.this.validateUrl("login.web.validate_backup",
                                oauthBackupUrl, new Callback<Void>() {
                                    @Override
                                    public void onResult(AlResult<Void> r) {
                                        if (r.success()) {
                                            callback.onResult(new AlResult<>(AlResult.OK, oauthBackupUrl));
                                        } else {
                                            callback.onResult(new AlResult<String>(23,
                                                    false,
                                                    ResUtils.getString("m4399_ope_account_url_error")));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * notify adds the session user's state, letting the server answer for a logged-in user. The
     * result reaches the callback unchanged in every case.
     */
    void requestOauthModel(final boolean notify, final Callback<OauthModel> callback) {
        final Map<String, String> params = new HashMap<>();
        final SdkSession session = SdkSession.getInstance();
        params.put("device", session.getDeviceInfo());
        params.put("usernames", AccountHistory.loadAccounts());
        if (notify) {
            params.put("state", session.getUser().state);
        }
        params.put("top_bar", "1");

        HttpClient
                .getInstance()
                .url(oauthUrl)
                .params(params)
                .request(OauthModel.class, new Callback<OauthModel>() {
                    @Override
                    public void onResult(AlResult<OauthModel> r) {
                        // Only non-network failures are tracked, with the request parameters
                        // attached.
                        if (!r.success() && !r.isNetworkError()) {
                            new EventTracker()
                                    .event("login.web.request_url")
                                    .code(r.code())
                                    .message(r.message())
                                    .params(params)
                                    .track();
                        }

                        callback.onResult(r);
                    }
                });
    }

    /**
     * Above API level 19 it requests the URL with the web client and tracks a failure under
     * eventName. At level 19 or below it reports OK without any request.
     */
    void validateUrl(final String eventName, final String url, final Callback<Void> callback) {
        if (Build.VERSION.SDK_INT > 19) {
            HttpClient
                    .getWebClient()
                    .url(url)
                    .request(SimpleResponse.class, new Callback<SimpleResponse>() {
                        @Override
                        public void onResult(AlResult<SimpleResponse> r) {
                            if (r.success()) {
                                callback.onResult(AlResult.OK);
                            } else {
                                new EventTracker()
                                        .event(eventName)
                                        .url(url)
                                        .code(r.code())
                                        .message(r.message())
                                        .track();

                                callback.onResult(AlResult.BAD);
                            }
                        }
                    });

        } else {
            callback.onResult(AlResult.OK);
        }
    }
}
