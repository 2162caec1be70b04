package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a JSON reply: expected values at given keys (in the reply or in one of its nodes) and an
 * object that must be there. The HTTP client then hands the reply's "result" object to parse.
 */
public class JsonResultParser {
    /**
     * Kept in step with paths: entry i of each list belongs together.
     */
    private final List<Object> expected = new ArrayList<>();
    private final List<String[]> paths = new ArrayList<>();
    private String node;
    private String dataKey;

    /**
     * The value at {@code key} must be {@code value}.
     */
    public JsonResultParser expect(int value, String key) {
        // A path of a single key.
        return expect(value, new String[]{key});
    }

    /**
     * The value at the path of {@code keys} must be {@code value}.
     */
    public JsonResultParser expect(Object value, String[] keys) {
        expected.add(value);
        paths.add(keys);
        return this;
    }

    /**
     * The expectations are checked in the object {@code key} of the reply.
     */
    public JsonResultParser node(String key) {
        node = key;
        return this;
    }

    /**
     * The reply must hold the object {@code key}, the data.
     */
    public JsonResultParser dataKey(String key) {
        dataKey = key;
        return this;
    }

    /**
     * resultKey and require set the same field as dataKey; the last call wins.
     */
    public JsonResultParser resultKey(String key) {
        return dataKey(key);
    }

    public JsonResultParser require(String key) {
        return dataKey(key);
    }

    public boolean check(JSONObject json) {
        if (json == null) {
            return false;
        }
        // A node that is missing or not an object fails the check.
        JSONObject base = node == null ? json : json.optJSONObject(node);
        if (base == null) {
            return false;
        }
        for (int i = 0; i < expected.size(); i++) {
            Object actual = valueAt(base, paths.get(i));
            // Compared as text, so expect(200, "code") matches both 200 and "200". A missing key
            // fails.
            if (actual == null || !String.valueOf(expected.get(i)).equals(String.valueOf(actual))) {
                return false;
            }
        }
        // The data key is looked up in the whole reply, never inside node.
        return dataKey == null || json.optJSONObject(dataKey) != null;
    }

    public boolean verify(JSONObject json) {
        return check(json);
    }

    public boolean validate(JSONObject json) {
        return check(json);
    }

    public boolean matches(JSONObject json) {
        return check(json);
    }

    private static Object valueAt(JSONObject json, String[] keys) {
        Object value = json;
        for (String key : keys) {
            // A path that passes through a non-object counts as missing. An empty path gives the
            // base itself.
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(key);
        }
        return value;
    }
}
