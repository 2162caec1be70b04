package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.LoginResult;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK entry for handling initialization, activation, payment, user center and float ball.
 */
public class OperateSdk {
    /**
     * Set only by InitListener once init finishes with platform login enabled; every public
     * feature call checks it and does nothing until then.
     */
    static final AtomicBoolean sdkReady = new AtomicBoolean(false);

    private final static AtomicBoolean initStarted = new AtomicBoolean(false);
    private final static AtomicBoolean activationStarted = new AtomicBoolean(false);

    /**
     * Written by the activation callback and read on the UI thread by InitFinishedTask; stays 0
     * and "unknown" until activation reports.
     */
    int activationState = 0;
    String activationMessage = "unknown";

    final boolean isPlatformLoginEnabled() {
        LoginResult result = SdkSession.getInstance().getLoginResult();
        if (result != null) {
            LoginResult.Features features = result.features;
            // Platform login counts as enabled only when both the login result and its features
            // are present.
            return null != features && features.platformLogin;
        }
        return false;
    }

    /**
     * Return the current state of float ball.
     *
     * @return The state of float ball.
     */
    public boolean isFloatBallShowing() {
        return sdkReady.get() && FloatBallManager.getInstance().isShowing();
    }

    /**
     * Return whether the gifts are available.
     *
     * @return Whether the gifts are available.
     */
    public boolean isPayEnabled() {
        return sdkReady.get() && GiftManager.getInstance().isGiftEnabled();
    }

    /**
     * Return whether the forum is available.
     *
     * @return Whether the forum is available.
     */
    public boolean isForumEnabled() {
        return sdkReady.get() && UserCenterManager.getInstance().isForumEnabled();
    }

    /**
     * Return whether there are gifts.
     *
     * @return Whether there are gifts.
     */
    public boolean isPayReady() {
        return sdkReady.get() && GiftManager.getInstance().hasGifts();
    }

    /**
     * Open the gift page with channel.
     *
     * @param activity The activity.
     * @param channel  Channel of the gifts.
     */
    public void openPayCenter(Activity activity, String channel) {
        if (sdkReady.get()) {
            GiftManager.getInstance().jumpToGift(activity, channel);
        }
    }

    /**
     * Return whether the account center has been opened.
     *
     * @return whether the account center has been opened.
     */
    public boolean isAccountCenterShown() {
        return sdkReady.get() && UserCenterManager.getInstance().isShown();
    }

    /**
     * Use a gift code of the specified channel.
     *
     * @param code      Gift code.
     * @param channel   Specified channel.
     * @param listener  {@link OpeResultListener}
     */
    public void startPaymentWithChannel(String code, String channel, OpeResultListener listener) {
        if (sdkReady.get()) {
            GiftManager.getInstance().checkGiftCode(code, channel, listener);
        }
    }

    /**
     * Init SDK once and report the result to the listener.
     *
     * @param activity The activity.
     * @param config   {@link OperateConfig}
     * @param listener {@link cn.m4399.operate.ExclusiveAgent.OnInitGlobalListener}
     */
    public void init(Activity activity, OperateConfig config, ExclusiveAgent.OnInitGlobalListener listener) {
        // compareAndSet makes init run at most once per process; later calls are dropped without
        // calling the listener.
        if (initStarted.compareAndSet(false, true)) {
            final OperateCenter operateCenter = OperateCenter.getInstance();
            operateCenter.setConfig(config);
            operateCenter.init(activity, new InitListener(this, listener, activity));
            EventTracker.track("APP_DID_FINISH_LAUNCHING");
        }
    }

    /**
     * Show the float ball.
     *
     * @param activity The Activity.
     */
    public void showFloatBall(Activity activity) {
        if (sdkReady.get()) {
            FloatBallManager.getInstance().show(activity);
        }
    }

    /**
     * 获取单例对象
     *
     * @return 返回OperateSdk
     */
    public static OperateSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 登录接口
     *
     * @param ctx 必须是Activity类型的
     * @param callback SDK登录的结果
     */
    public void login(Activity ctx, Callback<Void> callback) {
        // Activation runs at most once per process and only with platform login enabled; any later
        // call, or a call without platform login, reports BAD right away.
        if (isPlatformLoginEnabled() && activationStarted.compareAndSet(false, true)) {
            ActivationHelper.activate(ctx, null, new ActivationHelper.ActivationListener() {
                @Override
                public void onResult(int resultCode, String data) {
                    activationState = resultCode;
                    activationMessage = data;
                    if (callback != null) {
                        // OK only once activated; otherwise the activation's code and message.
                        callback.onResult(resultCode == ActivationHelper.ACTIVATED ? AlResult.OK
                                : new AlResult<Void>(resultCode, false, data));
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(AlResult.BAD);
            }
        }
    }

    /**
     * 打开用户中心
     *
     * @param activity Current activity
     * @param account 区分打开用户中心登陆号
     */
    public void openUserCenter(final Activity activity, final String account) {
        if (sdkReady.get()) {
            UserCenterManager.getInstance().open(activity, account);
        }
    }

    /**
     * Use an activity code.
     */
    public void startPayment(String activityId, String code, OpeResultListener listener) {
        if (sdkReady.get()) {
            UserCenterManager.getInstance().useActivityCode(activityId, code, listener);
        }
    }

    /**
     * 社区接口
     *
     * @param activity Activity
     */
    public void showGameDetail2(Activity activity) {
        if (sdkReady.get()) {
            OperateCenter.getInstance().showGameDetail(activity);
        }
    }

    /**
     * The holder class defers creating the instance until getInstance is first called, and class
     * loading makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final OperateSdk INSTANCE = new OperateSdk();
    }
}
