/*
 * Holds the data and sign strings of a cloud archive reply; the reply counts as successful when
 * its code field equals 100, whatever the HTTP status.
 */
package cn.m4399.operate.cloud.archive;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

public class ArchiveResponse implements JsonResponse {

    /**
     * Both stay "" until parse runs, and optString also yields "" for missing keys.
     */
    private String data = "";
    private String sign = "";

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject content) {
        return new JsonResultParser().expect(100, "code").check(content);
    }

    @Override
    public void parse(JSONObject content) {
        data = content.optString("data");
        sign = content.optString("sign");
    }

}
