/*
 * Carries the agreement text and two button descriptions from a server response. isSuccess hands
 * the JSON to JsonResultParser, expecting 200 under "code" and data under "result", and parse then
 * fills the fields. A missing button object leaves that button's name and func null, which
 * AgreementDialog treats as a hidden button.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/** Interpret the agreement tips of use */
class AgreementModel implements JsonResponse {
    String content;
    String tips;
    // OK action
    String okName;
    String okFunc;
    // Cancel action
    String cancelName;
    String cancelFunc;

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return new JsonResultParser().expect(200, "code").dataKey("result").check(json);
    }

    @Override
    public void parse(JSONObject data) {
        content = data.optString("content");
        tips = data.optString("tips");

        // If "btn_ok" is present but lacks a key, optString yields "" instead of null. Either
        // value hides the button.
        final JSONObject ok = data.optJSONObject("btn_ok");
        okName = ok == null ? null : ok.optString("name");
        okFunc = ok == null ? null : ok.optString("func");

        final JSONObject cancel = data.optJSONObject("btn_cancel");
        cancelName = cancel == null ? null : cancel.optString("name");
        cancelFunc = cancel == null ? null : cancel.optString("func");
    }
}
