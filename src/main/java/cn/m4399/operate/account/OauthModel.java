/*
 * Response model for OAuth login requests. isSuccess stores the code and message of each response
 * and accepts nine codes. parse then fills only what that code selects: the user for 100 and 200,
 * the user plus verification for 101, the user plus a sync popup for 102 and 10219, verification
 * for 103 and 104, and four login URLs for 607 and 608. userValid, needSync and needVerify group
 * these codes for callers such as LoginWebFragment.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.account.verify.VerifyModel;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.JsonResponse;

import java.io.Serializable;

import org.json.JSONObject;

public class OauthModel implements JsonResponse, Serializable {
    // Need sync by gamebox
    private static final int CODE_NEED_SYNC_BOX = 10219;
    // Need sync by wap
    private static final int CODE_NEED_SYNC_WAP = 102;
    private static final int CODE_NEED_VERIFY_TWICE = 101;
    // Forbidden account
    public static final int CODE_FORBIDDEN_ACCOUNT = 104;
    // High risk account
    private static final int CODE_HIGH_RISK_ACCOUNT = 103;

    /**
     * Set by isSuccess, which must run before parse because parse switches on it. The default of 0
     * matches no case and leaves only a blank UserModel.
     */
    int code;
    String message;
    /**
     * Initialized so the field is non-null even if parse never runs. parse replaces it with a new
     * instance.
     */
    UserModel userModel = new UserModel();
    VerifyModel verifyModel;
    //账号同步相关弹窗
    SyncUiModel syncUiModel;
    // 网页登录与短信登录地址
    String webMainUrl;
    String webBackupUrl;
    String smsMainUrl;
    String smsBackupUrl;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        code = json.optInt("code");
        // Get the message info of error.
        message = json.optString("message");

        // Forbidden (104) and high-risk (103) accounts also count as success, so callers see a
        // successful result and branch on needVerify. Any other code, such as 500, is a failure.
        return code == 200
                || code == 100
                || code == CODE_NEED_VERIFY_TWICE
                || code == CODE_NEED_SYNC_WAP
                || code == CODE_NEED_SYNC_BOX
                || code == CODE_HIGH_RISK_ACCOUNT
                || code == CODE_FORBIDDEN_ACCOUNT
                || code == 607
                || code == 608;
    }

    public boolean userValid() {
        return code == 100 || code == 200;
    }

    public boolean needSync() {
        return code == CODE_NEED_SYNC_WAP || code == CODE_NEED_SYNC_BOX;
    }

    public boolean needVerify() {
        return code == CODE_NEED_VERIFY_TWICE || code == CODE_HIGH_RISK_ACCOUNT || code == CODE_FORBIDDEN_ACCOUNT;
    }

    @Override
    public void parse(JSONObject json) {
        // Only userModel is reset here. verifyModel, syncUiModel and the URL fields keep whatever
        // values they already hold.
        userModel = new UserModel();
        switch (code) {
            case 100:
            case 200:
                // For 100 and 200 the user is parsed from the top-level data object. The other
                // codes read a nested "user" object, if one is present.
                userModel.parse(json);
                break;
            case CODE_NEED_VERIFY_TWICE:
                JSONObject userJson = json.optJSONObject("user");
                if (userJson != null) {
                    userModel.parse(userJson);
                }

                // Receives the message stored by isSuccess along with the data.
                verifyModel = new VerifyModel();
                verifyModel.parse(json, message);
                break;
            case CODE_NEED_SYNC_WAP:
            case CODE_NEED_SYNC_BOX:
                JSONObject user = json.optJSONObject("user");
                if (user != null) {
                    userModel.parse(user);
                }
                // Created even when "config" is absent, in which case all its fields stay null.
                syncUiModel = new SyncUiModel();
                JSONObject config = json.optJSONObject("config");
                if (config != null) {
                    syncUiModel.parseConfig(config);
                }
                break;
            case CODE_HIGH_RISK_ACCOUNT:
            case CODE_FORBIDDEN_ACCOUNT:
                verifyModel = new VerifyModel();
                verifyModel.parse(json, message);
                break;
            case 607:
            case 608:
                // Missing keys become empty strings through optString.
                webMainUrl = json.optString("login_url");
                webBackupUrl = json.optString("login_url_backup");
                smsMainUrl = json.optString("login_url_phone");
                smsBackupUrl = json.optString("login_url_backup_phone");
                break;
        }
    }

    @Override
    public String toString() {
        return "OauthModel{"
                + ", code="
                + code
                + ", user="
                + userModel
                + ", verifyModel="
                + verifyModel
                + ", syncUiModel="
                + syncUiModel
                + ", webMainUrl='"
                + webMainUrl
                + '\''
                + ", webBackupUrl='"
                + webBackupUrl
                + '\''
                + ", smsMainUrl='"
                + smsMainUrl
                + '\''
                + ", smsBackupUrl='"
                + smsBackupUrl
                + '\''
                + '}';
    }

    /** 账号同步弹窗 */
    static class SyncUiModel {

        String title;
        String content;
        String account;
        String nickname;
        String okButtonText;

        /**
         * Missing keys become "". okButtonText falls back to the localized confirm text when
         * "btn_ok" is absent or its name is empty; for example, {"btn_ok":{"name":""}} yields the
         * confirm text.
         */
        void parseConfig(JSONObject model) {
            title = model.optString("title", "");
            content = model.optString("content", "");
            account = model.optString("account", "");
            nickname = model.optString("nickname", "");

            JSONObject okBtn = model.optJSONObject("btn_ok");
            if (okBtn != null) {
                okButtonText = okBtn.optString("name", "");
            }

            if (TextUtils.isEmpty(okButtonText)) {
                okButtonText = ResUtils.getString(ResUtils.stringId("m4399_action_confirm"));
            }
        }
    }
}
