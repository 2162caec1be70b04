package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A JSON reply of the server. {@link HttpClient} creates one by its no-argument constructor, asks
 * {@link #isSuccess} with the HTTP status and the whole reply (an empty object when the reply is no
 * JSON), and on success calls {@link #parse}
 * with the reply's "result" object when it has one, else with the whole reply.
 */
public interface JsonResponse {
    /**
     * code is the HTTP status. json is never null, and it is empty when the reply is no JSON.
     */
    boolean isSuccess(int code, JSONObject json);

    /**
     * This is called only after isSuccess returned true, on the same instance.
     */
    void parse(JSONObject json);
}
