package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonResponse;

/**
 * A reply that succeeds with HTTP 200 and is kept whole, for callers that read its fields
 * themselves.
 */
public class ApiResponse implements JsonResponse {
    private JSONObject json;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // The reply is kept before its code is checked, so getJson() holds it for a non-200 answer
        // too.
        this.json = json;
        return code == 200;
    }

    @Override
    public void parse(JSONObject json) {
        // The whole reply was kept by isSuccess.
    }

    /**
     * The whole reply.
     */
    public JSONObject getJson() {
        // Null until isSuccess() has run.
        return json;
    }
}
