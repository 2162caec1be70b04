package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A reply kept whole, for callers that read its fields themselves.
 */
public class CouponResponse implements JsonResponse {
    private JSONObject json;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        this.json = json;
        return code == 200;
    }

    @Override
    public void parse(JSONObject json) {
        // The whole reply was kept by isSuccess.
    }

    public JSONObject getJson() {
        return json;
    }
}
