package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a report as JSON: its type, the time it was made and the fields put in.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public JsonBuilder withType(String type) {
        put("type", type);
        // The time is in milliseconds, taken when withType runs.
        return put("time", System.currentTimeMillis());
    }

    public JsonBuilder put(String key, Object value) {
        try {
            // A null value removes the key rather than storing null.
            json.put(key, value);
        } catch (JSONException e) {
            // Only a non-finite number is refused; it is left out.
        }
        return this;
    }

    public JSONObject build() {
        // The live object is returned, so later puts still change what the caller holds.
        return json;
    }
}
