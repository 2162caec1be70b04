package cn.m4399.operate;

import cn.m4399.operate.provider.SdkSession;

/**
 * What the float ball remembers across runs: the message read last (as {@link RedDotStore} keeps
 * it), whether the close hint was shown, and whether the user saw the coupons since they came.
 */
class FabStateStore extends RedDotStore {
    private static final String KEY_CLOSE_HINT = "key_fab_close_hint_shown";
    private static final String KEY_COUPON_SEEN = "key_fab_coupon_seen";

    /**
     * A notice's "time" is when it ends, in seconds; one without a time does not end.
     */
    boolean isNoticeExpired(String time) {
        try {
            // The time is in seconds, so "60" becomes 60000 ms, long past. A null or non-numeric
            // time throws NumberFormatException and counts as not expired.
            return Long.parseLong(time) * 1000 < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    boolean isPromptRead(String id) {
        return isRead(id);
    }

    void markPromptRead(String id) {
        // Stored under RedDotStore's key for the last read message, so only the latest id counts
        // as read.
        Prefs.put(KEY_READ_MESSAGE, id);
    }

    /**
     * The user has coupons that came after the user center was last opened from the ball.
     */
    boolean hasPendingCoupon() {
        return SdkSession.getInstance().getCouponManager().getCoupons() != null
                && !Prefs.getBoolean(KEY_COUPON_SEEN, false);
    }

    /**
     * The user opened the user center: what the ball pointed at was seen.
     */
    void clearFabState() {
        // Seen is stored true only while coupons exist. With none it resets to false, so coupons
        // that arrive later count as pending.
        Prefs.putBoolean(KEY_COUPON_SEEN, SdkSession.getInstance().getCouponManager().getCoupons() != null);
    }

    /**
     * True only the first time the ball is made, so the hint on how to close it shows once.
     */
    boolean isCloseHintNeeded() {
        if (Prefs.getBoolean(KEY_CLOSE_HINT, false)) {
            return false;
        }
        // Marked before returning, so the hint shows once even if showing it then fails.
        Prefs.putBoolean(KEY_CLOSE_HINT, true);
        return true;
    }
}
