/*
 * Fetches the personal-settings rows from the server and parses them into UserSettings. The
 * request carries the device info, the session user's state, the stored login type and a fixed
 * top_bar flag. HttpClient checks the reply with isSuccess and fills the object through parse. The
 * caller's callback runs first; on failure, the code and message are then passed to
 * AccountApi.handleLoginError with the given activity.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class UserSettingApi {
    private static final String userSettingUrl =
            "https://api.gamesdk.example/openapiv2/oauth-userSetting.html";

    static void fetchUserSettings(final Activity ctx, final Callback<UserSettings> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("device", SdkSession.getInstance().getDeviceInfo());
        headers.put("state", SdkSession.getInstance().getUser().state);
        headers.put("source", Prefs.getString("key_login_type", "4399"));
        headers.put("top_bar", "1");

        HttpClient.newRequest().url(userSettingUrl).params(headers)
                .request(UserSettings.class, new Callback<UserSettings>() {
                    @Override
                    public void onResult(AlResult<UserSettings> r) {
                        // The caller is told first, so its UI reaction, such as
                        // PersonalSettingDialog's toast and dismiss, happens before the login
                        // error is handled.
                        callback.onResult(r);

                        if (!r.success()) {
                            AccountApi.handleLoginError(ctx, r.code(), r.message());
                        }
                    }
                });
    }

    /**
     * Each field is read with optString, so a key missing inside a present item becomes an empty
     * string rather than null.
     */
    static class SettingItem {
        String label;
        String statusLabel;
        String action;
        String url;
        String urlTitle;
        String toast;

        void parseFrom(JSONObject json) {
            label = json.optString("label");
            statusLabel = json.optString("status_label");
            action = json.optString("action");
            url = json.optString("url");
            toast = json.optString("toast");
            urlTitle = json.optString("url_title");
        }
    }

    /**
     * Six JSON keys each map to one SettingItem plus a hidden flag. The flags start false, so a
     * row is visible unless parse finds its key missing.
     */
    static class UserSettings implements JsonResponse {
        SettingItem phoneItem;
        boolean phoneHidden;
        SettingItem idCardItem;
        boolean idCardHidden;
        SettingItem passwordItem;
        boolean passwordHidden;
        SettingItem cancelItem;
        boolean cancelHidden;
        SettingItem protocolItem;
        boolean protocolHidden;
        SettingItem privacyItem;
        boolean privacyHidden;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            // The check is delegated to JsonResultParser, set up with the node "result" and the
            // expected value 200 under "code".
            return new JsonResultParser()
                    .node("result")
                    .expect(200, "code")
                    .validate(json);
        }

        @Override
        public void parse(JSONObject json) {
            // Every item is created even when its key is missing, so the setup methods in
            // PersonalSettingDialog never get a null item. A missing key only sets the hidden flag
            // and leaves that item's fields null.
            JSONObject item = json.optJSONObject("idcard");
            idCardItem = new SettingItem();
            if (null == item) {
                idCardHidden = true;
            } else {
                idCardItem.parseFrom(item);
            }

            item = json.optJSONObject("protocol");
            protocolItem = new SettingItem();
            if (null == item) {
                protocolHidden = true;
            } else {
                protocolItem.parseFrom(item);
            }

            // The privacy row is read from "protocol2", not from a key named after it.
            item = json.optJSONObject("protocol2");
            privacyItem = new SettingItem();
            if (null == item) {
                privacyHidden = true;
            } else {
                privacyItem.parseFrom(item);
            }

            item = json.optJSONObject("phone");
            phoneItem = new SettingItem();
            if (null == item) {
                phoneHidden = true;
            } else {
                phoneItem.parseFrom(item);
            }

            item = json.optJSONObject("cancel");
            cancelItem = new SettingItem();
            if (null == item) {
                cancelHidden = true;
            } else {
                cancelItem.parseFrom(item);
            }

            item = json.optJSONObject("password");
            passwordItem = new SettingItem();
            if (null == item) {
                passwordHidden = true;
            } else {
                passwordItem.parseFrom(item);
            }
        }
    }
}
