package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The window of a real-name under manual check: the account, the warning, the review page and the
 * links to the foreign real-name and to an appeal. Page URLs take uid, access token and state.
 */
public class ManualCheckInfo {
    public LinkInfo close = new LinkInfo();
    public Account account = new Account();
    public String title = "";
    public String warnTip = "";
    public int warnIcon;
    public String tip = "";
    public LinkInfo foreign = new LinkInfo();
    public LinkInfo appeal = new LinkInfo();
    public LinkInfo review = new LinkInfo();
    public LinkInfo destroy = new LinkInfo();
    public float dimAmount = 0.6f;

    /**
     * The json must not be null. Each link that is missing is still a link, with empty fields.
     */
    public static ManualCheckInfo from(JSONObject json) {
        ManualCheckInfo m = new ManualCheckInfo();
        m.close = LinkInfo.from(json.optJSONObject("close"));
        JSONObject account = json.optJSONObject("account");
        // The account row is shown only when "account" is an object. Its name is empty otherwise.
        m.account.shown = account != null;
        m.account.name = account == null ? "" : account.optString("name");
        m.title = json.optString("title");
        m.warnTip = json.optString("warn_tip");
        m.warnIcon = json.optInt("warn_icon");
        m.tip = json.optString("tip");
        m.foreign = LinkInfo.from(json.optJSONObject("foreign"));
        m.appeal = LinkInfo.from(json.optJSONObject("appeal"));
        m.review = LinkInfo.from(json.optJSONObject("review"));
        m.destroy = LinkInfo.from(json.optJSONObject("destroy"));
        // Falls back to 0.6 when "dim_amount" is missing or not a number.
        m.dimAmount = (float) json.optDouble("dim_amount", 0.6);
        return m;
    }

    public static class Account {
        public boolean shown;
        public String name = "";
    }
}
