/*
 * Reads a platform reply as a label, counted as successful when the JSON's own code is 200, and
 * keeps its data object.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * A label of the platform's label index: its data object.
 */
public class LabelModel implements JsonResponse {
    private JSONObject data = new JSONObject();

    public JSONObject getData() {
        return data;
    }

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject d = json.optJSONObject("data");
        // Without a data object, the whole reply is kept.
        data = d != null ? d : json;
    }
}
