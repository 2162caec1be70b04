/*
 * Parses the anti-addiction window from a JSON object into public fields through from(). Missing
 * strings become empty and missing numbers become 0, while dim_amount falls back to 0.6. The two
 * button labels are rendered from HTML when read.
 */
package cn.m4399.operate;

import android.text.Html;

import org.json.JSONObject;

/**
 * An anti-addiction window as the platform sends it with a user's anti-cheat answer: its texts, the
 * countdown (in seconds) whose templates hold %day%, %hour%, %min% and %sec%, and its two buttons.
 */
public class AgaConfig {
    public String title = "";
    public String content = "";
    public LinkInfo detail;
    public long timeLeft;
    public long countdownEnd;
    public String timeTemplate = "";
    public String afterTemplate = "";
    public String beforeEndText = "";
    public String afterEndText = "";
    public String remainingText = "";
    public float dimAmount = 0.6f;
    public LoginResult.Item negative = new LoginResult.Item();
    public LoginResult.Item positive = new LoginResult.Item();

    public static AgaConfig from(JSONObject json) {
        AgaConfig c = new AgaConfig();
        c.title = json.optString("title");
        c.content = json.optString("content");
        // Unlike the other fields, detail is left null when the key is absent, so readers must
        // check it.
        c.detail = json.has("detail") ? LinkInfo.from(json.optJSONObject("detail")) : null;
        c.timeLeft = json.optLong("time_left");
        c.countdownEnd = json.optLong("countdown_end");
        c.timeTemplate = json.optString("time_template");
        c.afterTemplate = json.optString("after_template");
        c.beforeEndText = json.optString("before_end_text");
        c.afterEndText = json.optString("after_end_text");
        c.remainingText = json.optString("remaining_text");
        // 0.6 applies only when dim_amount is missing or not a number; the double is narrowed to
        // float.
        c.dimAmount = (float) json.optDouble("dim_amount", 0.6);
        c.negative = LoginResult.Item.from(json.optJSONObject("negative"));
        c.positive = LoginResult.Item.from(json.optJSONObject("positive"));
        return c;
    }

    /**
     * The label is parsed as HTML, so markup in a button name becomes styled text rather than
     * showing literally.
     */
    public CharSequence negativeText() {
        return Html.fromHtml(negative.name);
    }

    public CharSequence positiveText() {
        return Html.fromHtml(positive.name);
    }
}
