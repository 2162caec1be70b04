package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.Logger;

import java.util.Map;

/**
 * Operate center: config, basic callbacks and interface methods.
 */
public class OperateCenter {
    /**
     * Callback when init is finished.
     */
    public interface OnInitGlobalListener {
        /**
         * Init is finished, successfully or not.
         *
         * @param action
         * @param user
         * @see OperateCenter#init(Activity, OnInitGlobalListener)
         */
        void onInitFinished(boolean action, User user);

        /**
         * Users' account is switched.
         *
         * @param action
         * @param user
         */
        void onSwitchUserAccountFinished(boolean action, User user);

        /**
         * Users' account is logged out.
         *
         * @param action
         */
        void onUserAccountLogout(boolean action);
    }

    /**
     * Callback of the event that users log in or switch account
     */
    public interface OnLoginFinishedListener {
        /**
         * Users' login action is completed.
         *
         * @param action
         * @param state
         * @param u
         */
        void onLoginFinished(boolean action, int state, User u);
    }

    /**
     * Callback of the event that users quit the client.
     */
    public interface OnQuitGameListener {
        void onQuitGame(boolean allow);
    }

    public interface OnRechargeFinishedListener {
        /**
         * Called when the recharge is finished.
         *
         * @param action success or not.
         * @param state  pay result state
         * @param order  pay result message
         */
        void onRechargeFinished(boolean action, int state, String order);
    }

    /**
     * Created lazily on first getInstance and never reset, so config and initListener persist for
     * the process.
     */
    private static OperateCenter instance;
    private OperateConfig config;
    private OnInitGlobalListener initListener;

    private OperateCenter() {
    }

    public static OperateCenter getInstance() {
        // Only creation is locked. The return outside the lock is fine because instance, once set,
        // is never cleared.
        synchronized (OperateCenter.class) {
            if (instance == null) {
                instance = new OperateCenter();
            }
        }

        return instance;
    }

    public static String getVersion() {
        // Static, so the version can be read before any config or init.
        return SdkSession.getSdkVersion();
    }

    /**
     * Binding or updating mobile number.
     *
     * @param callback result callback method of phone binding.
     */
    public void bindPhone(Activity context, OpeResultListener callback) {
        OperateFacade.bindPhone(context, callback);
    }

    /**
     * Check mobile binding status.
     *
     * @param callback result callback method of phone binding check.
     */
    public void checkBindPhoneState(OpeResultListener callback) {
        OperateFacade.observeBindPhone(callback);
    }

    /**
     * To open the comment page.
     */
    public void comment(Activity context) {
        OperateFacade.showFloatBall(context);
    }

    /**
     * Check if there is a new version.
     *
     * @param upgradeFlowListener progress callback
     */
    public void doCheck(Activity context,
                        final UpgradeProgress<UpgradeInfo> upgradeFlowListener) {
        OperateFacade.checkUpgrade(context, upgradeFlowListener);
    }

    /**
     * Download APK file method.
     *
     * @param upgradeInfo the check result object.
     * @param callback    Upgrade process callback.
     */
    public void doDownload(final UpgradeInfo upgradeInfo,
                           final UpgradeProgress<Void> callback) {
        OperateFacade.downloadUpgrade(upgradeInfo, callback);
    }

    /**
     * To install the downloaded APK file.
     *
     * @param upgradeInfo the check result object.
     * @param callback    Upgrade process callback
     */
    public void doInstall(final UpgradeInfo upgradeInfo,
                          final UpgradeProgress<Void> callback) {
        OperateFacade.installUpgrade(upgradeInfo, callback);
    }

    /**
     * Game settings.
     */
    public OperateConfig getConfig() {
        return config;
    }

    /**
     * Current user information.
     */
    public User getCurrentAccount() {
        return OperateFacade.getUser();
    }

    /**
     * Returns the listener last passed to init, or null before init.
     */
    public final OnInitGlobalListener getOnInitGlobalListener() {
        return initListener;
    }

    /**
     * Init the SDK, onInitFinished tells success or failure.
     */
    public void init(Activity context, OnInitGlobalListener initGlobalListener) {
        // Stored before OperateFacade.init, so getOnInitGlobalListener already returns it if
        // callbacks fire during init.
        initListener = initGlobalListener;
        // Config is read through getConfig, so setConfig must run before init; otherwise null is
        // passed on.
        OperateFacade.init(context, getConfig(), initGlobalListener);
    }

    public boolean isLogin() {
        return OperateFacade.isUserValid();
    }

    /**
     * Login method:
     * Jump to the login interface, and send the login results to OnLoginFinishedListener.
     */
    public void login(Activity context, OnLoginFinishedListener callback) {
        OperateFacade.login(context, callback);
    }

    public void logout() {
        OperateFacade.logout();
    }

    /**
     * Pay for the goods.
     */
    public void recharge(Activity context,
                         int commodityCode,
                         String sdkOrderId,
                         String commodityName,
                         OnRechargeFinishedListener callback) {
        // Builds an Order from code and sdkOrderId, adds the name, then takes the RechargeManager
        // path of the Order overload.
        recharge(context, new Order(commodityCode, sdkOrderId)
                         .commodity(commodityName),
                 callback);
    }

    /**
     * Report a violation.
     */
    public void reportViolation(Activity context,
                                Map<String, String> reportInfos) {
        OperateFacade.openExtension(context, reportInfos);
    }

    /**
     * Settings.
     */
    public void setConfig(OperateConfig gameConfig) {
        config = gameConfig;
    }

    /**
     * To set up the server.
     *
     * @param data Service number.
     */
    public void setServer(String data) {
        // Needs both a config and a ready SDK context; otherwise the server change is only logged
        // and dropped.
        if (getInstance().getConfig() == null
                || !SdkSession.getInstance().isContextReady()) {
            Logger.warn("not init or sdk process is killed,method:setServer()");
            return;
        }

        AccountApi.changeServer(data);
    }

    /**
     * Set whether to support excess payment.
     *
     * @param isSupport True: support, False: not support.
     */
    @Deprecated
    public void setSupportExcess(boolean isSupport) {
        // Requires setConfig to have run, since config is null before that. This changes the
        // shared config object in place.
        config.supportExcess = isSupport;
    }

    /**
     * To share, jump to the share interface.
     */
    public void share(Activity context) {
        OperateFacade.share(context);
    }

    /**
     * Check if it should quit the game.
     *
     * @param callback judge result callback
     */
    public void shouldQuitGame(Activity context, OnQuitGameListener callback) {
        OperateFacade.quitGame(context, callback);
    }

    /**
     * To open the activity detail page.
     */
    public void showActivityDetail(Activity context, int id, String code) {
        OperateFacade.openActivityDetail(context, id, code);
    }

    /**
     * To open the coupons.
     */
    public void showCoupon(Activity context) {
        OperateFacade.openCoupon(context);
    }

    /**
     * Display the game comment.
     */
    public void showGameCommentArea(Activity context) {
        OperateFacade.openZoneTopic(context);
    }

    /**
     * To display the game details on the platform.
     */
    public void showGameDetail(Activity context) {
        OperateFacade.openGameDetails(context);
    }

    /**
     * Display the forum
     */
    public void showGameForum(Activity context) {
        OperateFacade.openGameForum(context);
    }

    /**
     * Display the specified forum.
     *
     * @param bizId forum id
     */
    public void showGameForumDetail(Activity context, int bizId) {
        OperateFacade.openGameTab(context, bizId);
    }

    /**
     * Display the gifts.
     */
    public void showGift(Activity context) {
        OperateFacade.openForumPost(context);
    }

    /**
     * Start the game box.
     */
    public void startGameBox(Activity context) {
        OperateFacade.openGameBox(context);
    }

    /**
     * Switch users：
     * Jump to the login interface and send the login results to OnLoginFinishedListener.
     */
    public void switchAccount(Activity context, OnLoginFinishedListener callback) {
        // Unlike login, this switches the account; both report to the same kind of listener.
        OperateFacade.switchAccount(context, callback);
    }

    /**
     * Pay for an order.
     *
     * @param order    the order to pay
     * @param callback recharge result callback
     */
    public void recharge(Activity context,
                         Order order,
                         OnRechargeFinishedListener callback) {
        // Order payments go through RechargeManager, while the map overload below goes through
        // OperateFacade.
        RechargeManager.getInstance().recharge(context, order, callback);
    }

    public void recharge(Activity context,
                         Map<String, String> paymentExtra,
                         OnRechargeFinishedListener callback) {
        OperateFacade.recharge(context, paymentExtra, callback);
    }
}
