package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The real-name window: its texts, the hints of the name and id number fields, the submit button
 * and the link that logs in with another account.
 */
public class WindowInfo {
    public String title = "";
    public String content = "";
    public String nameHint = "";
    public String idHint = "";
    public String submit = "";
    public String confirm = "";

    public void parse(JSONObject json) {
        // A missing key resets its field to empty rather than keeping the old value; json must not
        // be null.
        title = json.optString("title");
        content = json.optString("content");
        nameHint = json.optString("name_hint");
        idHint = json.optString("id_hint");
        submit = json.optString("submit");
        confirm = json.optString("confirm");
    }
}
