package cn.m4399.operate.recharge.order.post;

import org.json.JSONObject;

/**
 * The anti-addiction check of an order: the window that tells a minor the pay limit, with its
 * countdown (see AgaDialog), in the texts the platform sends.
 */
public class OrderCheckResult {
    /**
     * Fields start empty, so an instance built without from() has no null texts.
     */
    public String negativeText = "";
    public String positiveText = "";
    public String content = "";
    public String detail = "";
    public long timeLeft;
    public long countdownEnd;
    public String timeTemplate = "";
    public String afterTemplate = "";
    public String beforeEndText = "";
    public String afterEndText = "";
    public String remainingText = "";
    public float dimAmount = 0.6f;

    /** The window's texts as the pay server sends them with an order it refused. */
    public static OrderCheckResult from(JSONObject json) {
        // Every key is optional: missing texts read as "", missing numbers as 0.
        OrderCheckResult r = new OrderCheckResult();
        r.negativeText = json.optString("negative_text");
        r.positiveText = json.optString("positive_text");
        r.content = json.optString("content");
        r.detail = json.optString("detail");
        r.timeLeft = json.optLong("time_left");
        r.countdownEnd = json.optLong("countdown_end");
        r.timeTemplate = json.optString("time_template");
        r.afterTemplate = json.optString("after_template");
        r.beforeEndText = json.optString("before_end_text");
        r.afterEndText = json.optString("after_end_text");
        r.remainingText = json.optString("remaining_text");
        // A missing "dim_amount" gives 0.6, the same as the field's default.
        r.dimAmount = (float) json.optDouble("dim_amount", 0.6);
        return r;
    }
}
