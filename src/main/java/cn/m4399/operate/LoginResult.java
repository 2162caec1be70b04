package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The platform's anti-cheat answer for a user who logs in: its code says whether the account may
 * play (see account.LoginResultChecks).
 */
public class LoginResult implements JsonResponse {
    public int code;
    public String message;

    @Override
    public boolean isSuccess(int httpCode, JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
        return code == 100 || code == 200 || code == 201 || code == 202;
    }

    @Override
    public void parse(JSONObject json) {
    }
}
