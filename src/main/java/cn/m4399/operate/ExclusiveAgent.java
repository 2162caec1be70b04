package cn.m4399.operate;

import android.app.Activity;

/**
 * Exclusive agent API.
 */
public class ExclusiveAgent {

    /**
     * Init to launch the SDK
     */
    public static void init(Activity context, OperateConfig config, OnInitGlobalListener listener) {
        // The whole listener goes to OperateSdk, including onActivationState.
        OperateSdk.getInstance().init(context, config, listener);
    }

    /**
     * To open the game hub.
     */
    @Deprecated
    public static void openGameHub(Activity activity) {
        // These wrappers forward to OperateSdk methods with different names; each result is
        // exactly what that call returns.
        OperateSdk.getInstance().showFloatBall(activity);
    }

    /**
     * Whether the game hub is enabled or not.
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isGameHubEnabled() {
        return OperateSdk.getInstance().isFloatBallShowing();
    }

    /**
     * To open the game detail.
     */
    @Deprecated
    public static void openGameDetail(Activity activity) {
        OperateSdk.getInstance().showGameDetail2(activity);
    }

    /**
     * Whether the gift is enabled.
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isGiftEnabled() {
        // Returns the pay-enabled state, not a gift-specific flag.
        return OperateSdk.getInstance().isPayEnabled();
    }

    /**
     * To open the gift detail by its id.
     */
    @Deprecated
    public static void openGiftDetailById(Activity activity, String giftId) {
        // giftId is passed on as the second argument of openPayCenter.
        OperateSdk.getInstance().openPayCenter(activity, giftId);
    }

    /**
     * Use a gift code.
     */
    public static void useGiftCode(String code, String channel, OpeResultListener callback) {
        // code goes first and channel second, unlike useActivityCode, where activityId precedes
        // code.
        OperateSdk.getInstance().startPaymentWithChannel(code, channel, callback);
    }

    /**
     * Whether there is a gift.
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isHasGift() {
        return OperateSdk.getInstance().isPayReady();
    }

    /**
     * Whether there is an activity.
     */
    @Deprecated
    public static boolean isHasActivity() {
        return OperateSdk.getInstance().isForumEnabled();
    }

    /**
     * the specified activity is to be opened.
     */
    @Deprecated
    public static void openActivityDetailById(Activity activity, String activityId) {
        OperateSdk.getInstance().openUserCenter(activity, activityId);
    }

    /**
     * Use an activity code.
     */
    public static void useActivityCode(String activityId, String code, OpeResultListener callback) {
        OperateSdk.getInstance().startPayment(activityId, code, callback);
    }

    /**
     * whether the activity is enabled.
     *
     * @deprecated
     */
    @Deprecated
    public static boolean isActivityEnabled() {
        return OperateSdk.getInstance().isAccountCenterShown();
    }

    /**
     * Adds activation state reports to the plain init-finished callback.
     */
    public interface OnInitGlobalListener extends OpeInitedListener {
        void onActivationState(int state, String message);
    }
}
