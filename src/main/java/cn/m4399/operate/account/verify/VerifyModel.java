package cn.m4399.operate.account.verify;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What the platform asks to verify before a login goes on: the captcha and its message.
 */
public class VerifyModel implements Serializable {
    String message;
    String captchaId;
    String captchaUrl;

    public void parse(JSONObject json, String message) {
        this.message = message;
        JSONObject captcha = json.optJSONObject("captcha");
        // Without a captcha object, id and url keep their earlier values; optString gives "" for a
        // missing key.
        if (captcha != null) {
            captchaId = captcha.optString("id");
            captchaUrl = captcha.optString("url");
        }
    }
}
