/*
 * Static entry point that a game calls for SDK features. Each public method checks its arguments,
 * the caller's activity and whether initialization has finished, then hands off to the matching
 * manager for account, routing, upgrade, recharge, share, phone binding or extensions. The private
 * check helpers each log one error and return a boolean, so they are chained with && and
 * evaluation stops at the first failed check. Several page-opening methods read flags from the
 * session's login result to choose between a toast and navigation. Methods gated on isInited
 * either do nothing or answer their listener with a failure code until OperateInitializer reports
 * initialization.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.extension.ics.ExtensionLauncher;
import cn.m4399.operate.main.bindphone.BindPhoneHelper;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.share.ShareManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.upgrade.UpgradeManager;
import cn.m4399.operate.upgrade.UpgradeResult;

import java.util.Map;

public class OperateFacade {

    /**
     * Init the SDK with the game settings.
     *
     * @param config   Game Setting
     */
    public static void init(Activity activity, OperateConfig config,
                            OperateCenter.OnInitGlobalListener listener) {
        // Checks run in order: activity, config, game key, listener. The first failure logs its
        // own message, and init returns with no callback and without reaching OperateInitializer.
        if (!(isActivityValid(activity)
                && checkNotNull(config, "OpeConfig config")
                && checkNotEmpty(config.getGameKey(), "String OpeConfig.mGameKey")
                && checkNotNull(listener, "OperateCenter.OnInitGlobalListener listener"))) {
            return;
        }

        // OperateCenter.init has kept the listener; OperateInitializer answers it from there.
        OperateInitializer.init(activity, config);
    }

    /**
     * Switch the user's account.
     */
    public static void switchAccount(Activity activity,
                                     final OperateCenter.OnLoginFinishedListener listener) {
        // A null listener ends the call at once, because every later path reports through it.
        if (!checkNotNull(listener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }

        // With an invalid activity or unfinished init, the listener gets code 21 and an empty User
        // instead of starting the account flow.
        if (isActivityValid(activity) && isInited()) {
            // Switching the account uses CODE_REGISTER; login uses CODE_LOGIN.
            AccountApi.register(activity, AccountApi.CODE_REGISTER, new Callback<UserModel>() {
                @Override
                public void onResult(AlResult<UserModel> result) {
                    // A result without data yields a new empty User rather than dereferencing the
                    // missing model.
                    User user = null == result.data() ? new User() : result.data().toUser();
                    listener.onLoginFinished(result.success(), result.code(), user);
                }
            });
        } else {
            listener.onLoginFinished(false, 21, new User());
        }
    }

    /**
     * Check the user state is valid or not.
     *
     * @return true：valid；false：invalide
     */
    public static boolean isUserValid() {
        // Before initialization the user counts as invalid without asking the session.
        if (isInited()) {
            return getProvider().isLoggedIn();
        }
        return false;
    }

    /**
     * Logout.
     */
    public static void logout() {
        // Before init this is a silent no-op apart from the log line from isInited.
        if (isInited()) {
            AccountApi.logoutAndNotify(false);
        }
    }

    /**
     * Open the game's details.
     */
    public static void openGameDetails(final Activity activity) {
        if (isActivityValid(activity) && isInited()) {
            new PageRouter().gameDetails().go(activity);
        }
    }

    /**
     * Open the game's forum.
     */
    public static void openGameForum(Activity activity) {
        if (isActivityValid(activity) && isInited()) {
            // The forum flag comes from the login result held in the session; when it is off, a
            // localized toast replaces navigation.
            if (!getProvider().getLoginResult().community.forumEnabled) {
                Toast.makeText(activity,
                        ResUtils.getString(ResUtils.getResId("m4399_ope_main_game_have_no_forum")),
                        Toast.LENGTH_SHORT).show();
            } else {
                new PageRouter().gameForum().go(activity);
            }
        }
    }

    /**
     * Open the community's forum post.
     */
    public static void openForumPost(Activity activity) {
        if (isActivityValid(activity) && isInited()) {
            // The post id is passed to the router exactly as stored in the login result.
            String postId = getProvider().getLoginResult().community.postId;
            new PageRouter().forumPost(postId).go(activity);
        }
    }

    /**
     * Open the game box.
     */
    public static void openGameBox(Activity activity) {
        new PageRouter().gameBox(activity);
    }

    /**
     * Open the coupons.
     */
    public static void openCoupon(Activity activity) {
        if (isActivityValid(activity) && isInited()) {
            // The coupon page is opened with an empty string as its argument.
            new PageRouter().coupon("").go(activity);
        }
    }

    /**
     * Open the game's zone topic.
     */
    public static void openZoneTopic(Activity activity) {
        if (isActivityValid(activity) && isInited()) {
            // A community count of zero or less shows a toast instead of opening the topic page.
            if (getProvider().getLoginResult().community.count <= 0) {
                Toast.makeText(activity,
                        ResUtils.getString(ResUtils.getResId("m4399_ope_main_empty_no_inited")),
                        Toast.LENGTH_SHORT).show();
            } else {
                new PageRouter().zoneTopic().go(activity);
            }
        }
    }

    /**
     * All session reads in this class go through this accessor to the SdkSession singleton.
     */
    private static SdkSession getProvider() {
        return SdkSession.getInstance();
    }

    /**
     * User initiate a login.
     *
     * @param activity The environment's activity
     * @param listener The callback of user login
     */
    public static void login(Activity activity, OperateCenter.OnLoginFinishedListener listener) {
        if (!checkNotNull(listener, "OperateCenter.OnLoginFinishedListener")) {
            return;
        }

        if (isActivityValid(activity) && isInited()) {
            // A repeat login shortly after a successful one is answered from the session. When a
            // user is logged in and the last login was under 3000 ms ago, the listener gets
            // success with code 16 and the current user. A login finished at t and another call at
            // t+2000 returns immediately; a call at t+3500 starts a full login. checkLoggedIn logs
            // an error whenever nobody is logged in.
            boolean logged = checkLoggedIn()
                    && System.currentTimeMillis() - getProvider().getLoginTime() < 3000;
            if (logged) {
                listener.onLoginFinished(true, 16, getUser());
                return;
            }
            // The activity is stored on the session before login; installUpgrade and
            // downloadUpgrade validate the session's stored activity rather than a parameter.
            SdkSession.getInstance().setActivity(activity);
            AccountApi.login(activity, AccountApi.CODE_LOGIN, new Callback<UserModel>() {
                @Override
                public void onResult(AlResult<UserModel> result) {
                    User user = null == result.data() ? new User() : result.data().toUser();
                    listener.onLoginFinished(result.success(), result.code(), user);
                }
            });
        } else {
            // Same failure answer as switchAccount: code 21 and an empty User.
            listener.onLoginFinished(false, 21, new User());
        }
    }

    /**
     * Used as a gate like the other checks; it logs when the session has no logged-in user.
     */
    private static boolean checkLoggedIn() {
        boolean loggedIn = getProvider().isLoggedIn();
        if (!loggedIn) {
            Log.e(SdkSession.moduleName, SdkSession.moduleName + " User not Valid");
        }
        return loggedIn;
    }

    /**
     * User initiate a share.
     */
    public static void share(Activity activity) {
        // Sharing also requires a logged-in user, on top of a valid activity and init.
        if (isActivityValid(activity) && isInited() && checkLoggedIn()) {
            ShareManager.share(activity);
        }
    }

    /**
     * Install the downloaded upgrade of the game.
     *
     * @param gui      Upgrade information
     * @param progress Upgrading progress callback
     */
    public static void installUpgrade(UpgradeInfo gui, UpgradeProgress<Void> progress) {
        // The activity checked is the one held by the session, so one must already be stored
        // there. The argument checks run before the init check; when not initialized, the call
        // returns without touching progress.
        if (!(isActivityValid(getProvider().getActivity())
                && checkNotNull(gui, "GameUpgradeInfo gui")
                && checkNotNull(progress, "UpgradeProgress<Void> progress"))) {
            return;
        }
        if (isInited()) {
            // The cast requires gui to be an UpgradeResult instance, such as the one built in
            // checkUpgrade; any other UpgradeInfo implementation throws ClassCastException.
            UpgradeManager.installUpgrade((UpgradeResult) gui, progress);
        }
    }

    /**
     * Logs on each failing call, so every gated method used before init leaves a "not inited"
     * line.
     */
    private static boolean isInited() {
        boolean inited = OperateInitializer.isInitialized();
        if (!inited) {
            Log.e(SdkSession.moduleName, SdkSession.moduleName + " not inited");
        }
        return inited;
    }

    /**
     * Get user's information.
     *
     * @return User's information
     */
    public static User getUser() {
        // Before init, a new empty User is returned instead of asking AccountApi.
        return isInited() ? AccountApi.currentUser() : new User();
    }

    /**
     * User initiate a recharge.
     *
     * @param activity Current Android UI context
     * @param recharge Recharge Options
     * @param callback The callback of user's recharging progress
     */
    public static void recharge(Activity activity, Map<String, String> recharge,
                                OperateCenter.OnRechargeFinishedListener callback) {
        // No activity or argument checks run here; RechargeManager receives the arguments as
        // given. When not initialized, only a non-null callback is told, with code 49 and a fixed
        // message.
        if (isInited()) {
            RechargeManager.getInstance().recharge(activity, recharge, callback);
        } else if (null != callback) {
            callback.onRechargeFinished(false, 49,
                    "Cloud pay failed: SDK had not init!");
        }
    }

    /**
     * Open the exit game dialog.
     *
     * @param activity Current Android UI context
     * @param listener The callback of user's quit
     */
    public static void quitGame(final Activity activity, OperateCenter.OnQuitGameListener listener) {
        if (!(isActivityValid(activity)
                && checkNotNull(listener, "OperateCenter.OnQuitGameListener"))) {
            return;
        }
        // No init check is made before the handler runs.
        new QuitGameHandler().quit(activity, listener);
    }

    /**
     * Show the float ball.
     */
    public static void showFloatBall(Activity activity) {
        if (isActivityValid(activity) && isInited() && checkLoggedIn()) {
            // The float ball manager lives on the session and is shown only for a logged-in user.
            SdkSession.getInstance().floatBallManager.show(activity);
        }
    }

    /**
     * Check upgrading.
     *
     * @param callback Upgrading checking progress callback.
     */
    public static void checkUpgrade(Activity activity, UpgradeProgress<UpgradeInfo> callback) {
        if (!(isActivityValid(activity)
                && checkNotNull(callback, "UpgradeProgress<UpgradeInfo> progress"))) {
            return;
        }

        if (isInited()) {
            // When the login result disables customized upgrade checks, the callback is answered
            // at once with code 199 and a localized message. Both are also set on a new
            // UpgradeResult, and UpgradeManager is not called.
            if (getProvider().getLoginResult().upgrade.customizedDisabled) {
                String msg = ResUtils.getString(
                        ResUtils.getResId("m4399_ope_upd_check_error_customized_disabled"));
                callback.onFinished(199, msg,
                        new UpgradeResult().setCode(199)
                                .setMessage(msg));
            } else {
                UpgradeManager.checkUpgrade(callback);
            }
        }
    }

    /**
     * Download the upgrade of the game.
     *
     * @param gui      Upgrade information
     * @param callback Upgrading progress callback
     */
    public static void downloadUpgrade(UpgradeInfo gui, UpgradeProgress<Void> callback) {
        // Same validation as installUpgrade, again against the session's stored activity.
        if (!(isActivityValid(getProvider().getActivity())
                && checkNotNull(gui, "GameUpgradeInfo gui")
                && checkNotNull(callback, "AlProgress<Void> progress"))) {
            return;
        }

        if (isInited()) {
            UpgradeManager.downloadUpgrade((UpgradeResult) gui, callback);
        }
    }

    /**
     * Open an activity's detail page.
     *
     * @param page     Page identifier
     * @param params   Page's extra parameters
     */
    public static void openActivityDetail(Activity activity, int page, String params) {
        if (isActivityValid(activity) && isInited()) {
            new PageRouter().activityDetail(page, params).go(activity);
        }
    }

    /**
     * Open a tab of the game's detail page.
     */
    public static void openGameTab(Activity activity, int original) {
        // The forum flag decides between toast and navigation here too. The community's mainTab,
        // the caller's value and the fixed "extra_main_api" key go to the router together.
        if (!getProvider().getLoginResult().community.forumEnabled) {
            Toast.makeText(activity, ResUtils.getString(ResUtils.getResId("m4399_ope_main_game_have_no_forum")),
                    Toast.LENGTH_SHORT).show();
        } else {
            new PageRouter().gameTab(original, getProvider().getLoginResult().community.mainTab, "extra_main_api")
                    .go(activity);
        }
    }

    /**
     * Register the interaction callback.
     */
    public static void registerResult(String tag, OpeResultListener listener) {
        // Registration is dropped before init, while dispatchResult below runs regardless of init.
        if (isInited()) {
            ResultDispatcher.registerResult(tag, listener);
        }
    }

    /**
     * Dispatch the interaction.
     */
    public static int dispatchResult(String tag, Intent intent) {
        // Returns whatever int ResultDispatcher produces for the tag and intent.
        return ResultDispatcher.dispatchResult(tag, intent);
    }

    /**
     * Bind the user's phone number.
     */
    public static void bindPhone(Activity activity, OpeResultListener listener) {
        if (isActivityValid(activity)
                && isInited() && checkLoggedIn()
                && checkNotNull(listener, "bindPhone OpeResultListener listener")) {
            // The listener is kept on the session as well as passed to the helper.
            getProvider().setResultListener(listener);
            BindPhoneHelper.start(activity, listener);
        }
    }

    /**
     * Observe the phone binding state.
     */
    public static void observeBindPhone(final OpeResultListener listener) {
        if (isInited() && checkLoggedIn()
                && checkNotNull(listener, "bindPhoneState OpeResultListener listener")) {
            // Observing requires init and a logged-in user; the listener goes straight to
            // BindPhoneHelper.
            BindPhoneHelper.observe(listener);
        }
    }

    /**
     * OperateCenter's dynamic api launcher.
     */
    public static void openExtension(Activity activity, Map<String, String> args) {
        if (isActivityValid(activity) && isInited() && checkLoggedIn()) {
            // The args map is forwarded unchanged to ExtensionLauncher.
            ExtensionLauncher.launch(activity, args);
        }
    }

    /**
     * Each helper returns its verdict and logs only on failure, so an && chain of them reports
     * just the first failing input.
     */
    private static boolean checkNotNull(Object o, String name) {
        boolean valid = o != null;
        if (!valid) {
            Log.e(SdkSession.moduleName, name + " cannot be null");
        }
        return valid;
    }

    private static boolean checkNotEmpty(String s, String name) {
        boolean valid = !TextUtils.isEmpty(s);
        if (!valid) {
            Log.e(SdkSession.moduleName, name + " cannot be empty");
        }
        return valid;
    }

    /**
     * The verdict comes from NetworkUtils.isActivityValid; this wrapper only adds the log line.
     */
    private static boolean isActivityValid(Activity a) {
        boolean valid = NetworkUtils.isActivityValid(a);
        if (!valid) {
            Log.e(SdkSession.moduleName, "Activity cannot be null or isFinishing");
        }
        return valid;
    }
}
