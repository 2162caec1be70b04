/*
 * Copies three texts of a JSON object into a new instance.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The texts of an anti-addiction tip window.
 */
public class TipInfo {
    public String title = "";
    public String destroyText = "";
    public String tipText = "";

    public static TipInfo from(JSONObject json) {
        TipInfo t = new TipInfo();
        // optString answers "" for a missing key, so absent texts come out empty; json itself must
        // not be null.
        t.title = json.optString("title");
        t.destroyText = json.optString("destroy_text");
        t.tipText = json.optString("tip_text");
        return t;
    }
}
