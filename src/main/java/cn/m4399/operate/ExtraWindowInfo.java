package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The real-name window of type 4, which only tells and offers to log in with another account.
 */
public class ExtraWindowInfo {
    public String title = "";
    public String content = "";
    public String confirm = "";

    /**
     * optString gives "" for a missing key, so the fields are never null.
     */
    public void parse(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        confirm = json.optString("confirm");
    }
}
