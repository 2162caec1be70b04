/*
 * Holds a captcha id and the user's answer and turns them into the JSON object {"id": ...,
 * "answer": ...}; if building it throws, "{}" is returned instead.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's answer to a captcha.
 */
public class RetValue {
    final String captchaId;
    final String answer;

    RetValue(String captchaId, String answer) {
        this.captchaId = captchaId;
        this.answer = answer;
    }

    public String jsonfy() {
        try {
            return new JSONObject().put("id", captchaId).put("answer", answer).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
