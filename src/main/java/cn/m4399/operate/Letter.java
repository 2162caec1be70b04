/*
 * Holds a fixed pair of strings, an envelope and a body, and can parse the body as a JSON object.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * An envelop-body pair.
 */
public final class Letter {
    public final String envelop;
    public final String body;

    public Letter(String envelop, String body) {
        this.envelop = envelop;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getEnvelop() {
        return envelop;
    }

    public JSONObject getBodyJson() {
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        // A body that fails to parse yields null, as an empty or null body does above, so callers
        // must check for null.
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            com.alipay.sdk.m.u.e.a(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return String.format("<Letter envelop=%s body=%s>", envelop, body);
    }
}
