package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * A real-name window of the label index ("result" of label-index.html), kept as it came; its
 * "type" tells which window it is.
 */
public class WindowInfoResult implements JsonResponse {
    /**
     * Starts as an empty object, so getJson gives an object before parse.
     */
    private JSONObject json = new JSONObject();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // The parameter is checked, not the field: success needs code 200 and a "result" object.
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
