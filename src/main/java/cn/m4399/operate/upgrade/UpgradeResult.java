/*
 * HttpClient drives this class. isSuccess records the reply's top-level code and message, then
 * uses JsonResultParser to require code 200 and a "result" key. On success, parse fills the
 * upgrade fields from that "result" object.
 */
package cn.m4399.operate.upgrade;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The platform's answer to an upgrade check ("result" of conf.html, func=upgrade).
 */
public class UpgradeResult extends UpgradeInfo implements JsonResponse {
    public UpgradeResult setCode(int code) {
        this.code = code;
        return this;
    }

    public UpgradeResult setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject json) {
        // Read before the check, so a failed reply still carries the server's code and message.
        code = json.optInt("code");
        message = json.optString("message");
        return new JsonResultParser().expect(200, "code").dataKey("result").check(json);
    }

    @Override
    public void parse(JSONObject json) {
        // Only a value of 1 means an upgrade is needed; a missing value reads as 0.
        needUpgrade = json.optInt("need_upgrade") == 1;
        version = json.optString("version");
        // Replaces the top-level message with the message inside "result", or with the empty
        // string when there is none.
        message = json.optString("message");
        downloadUrl = json.optString("url");
    }
}
