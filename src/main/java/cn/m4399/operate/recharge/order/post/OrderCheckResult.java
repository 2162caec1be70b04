package cn.m4399.operate.recharge.order.post;

/**
 * The anti-addiction check of an order: the window that tells a minor the pay limit, with its
 * countdown (see AgaDialog), in the texts the platform sends.
 */
public class OrderCheckResult {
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
}
