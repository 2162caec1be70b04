/*
 * Drives an account login or switch from the first request to the final callback. login and
 * switchAccount store the activity, scene and callback. They then either hand off to the game-box
 * activity or fetch an OauthModel and go on to one-key login or the web page. loginWithSavedUser
 * instead fetches by a stored user's state and checks the protocol first. In the code here, a
 * valid user reaches onLoginResult through syncAndLogin, which swaps the session user and ends in
 * completeLogin, directly or after the anti-cheat check. notifyResult delivers the outcome once,
 * clears the callback, sets finished so a later completeLogin does nothing, and notifies
 * observers.
 */
package cn.m4399.operate.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.GameBoxPrompt;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.User;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.ToastBanner;
import cn.m4399.operate.account.notice.NoticeManager;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.HttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * One shared instance holds the state of the attempt in progress, so each new login or switch
 * overwrites the activity, scene and callback of the previous one.
 */
class LoginManager extends Observable {

    private static final LoginManager instance = new LoginManager();
    private static final String labelIndexUrl =
            "https://api.operate.example/openapiv2/label-index.html";
    /**
     * Prefs key read by useQuickLogin with a default of true; only disableQuickLogin writes it,
     * always as false.
     */
    private static final String quickLoginKey = "Login.KEY_USE_QUICK_LOGIN";

    /**
     * Held weakly so a closed activity can be collected; syncAndLogin and showGreeting read it and
     * must cope with a cleared reference.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Read by completeLogin: scenes 21 to 24 are handled as an account switch.
     */
    private int loginScene;
    /**
     * Title of the web login page, set by login or switchAccount; loginWithSavedUser leaves the
     * previous value in place.
     */
    private int titleResId;
    /**
     * One-shot: notifyResult takes it and sets it back to null, so each attempt is answered once.
     */
    private Callback<UserModel> loginCallback;
    /**
     * Stored by onLoginResult and reported later by completeLogin, which may only run after the
     * asynchronous anti-cheat check.
     */
    private AlResult<UserModel> lastResult;
    /**
     * Set by notifyResult and cleared when an attempt starts; while true, completeLogin returns at
     * once.
     */
    private boolean finished;
    /**
     * The user that the last login replaced in the session; a switch logs it out when it completes.
     */
    private UserModel replacedUser = new UserModel();

    static LoginManager getInstance() {
        return instance;
    }

    /**
     * True if the login-type pref is "phone" or "quick", or if the quick-login flag is still set.
     * With neither pref written, the type defaults to a non-matching value but the flag defaults
     * to true, so the result is true. After disableQuickLogin, only a "phone" or "quick" selection
     * keeps it true.
     */
    boolean useQuickLogin() {
        String selection = Prefs.getString("key_login_type", "4399");
        return "phone".equals(selection) || "quick".equals(selection) ||
                Prefs.getBoolean(quickLoginKey, true);
    }

    /**
     * A failure goes straight to the callback. On success the new user becomes the session user
     * before any check, so the anti-cheat check and completeLogin both read it.
     */
    private void onLoginResult(AlResult<UserModel> r) {
        if (!r.success()) {
            notifyResult(r);
            return;
        }

        UserModel user = r.data();
        // Must be stored before completeLogin, which reports lastResult instead of r.
        lastResult = r;

        saveUser(user);

        // For example, idCardState 3 with validateState 1 completes at once. idCardState 4 with
        // validateState 0 goes through the anti-cheat check.
        if ((user.idCardState == 3 || user.idCardState == 4) && user.validateState == 1) {
            completeLogin();
            SdkSession.getInstance().getAntiCheatManager().setVerified(true);
            return;
        }

        SdkSession.getInstance().getAntiCheatManager().setVerified(false);
        // An answer that is neither blocked nor usable ends here without completing or notifying.
        SdkSession.getInstance().getAntiCheatManager().check(user, new Callback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> r) {
                // A blocked answer comes with its window, whose steps may still complete the
                // login; a failed check has none, so the caller is told of it here.
                if (AntiCheatChecks.isLoginBlocked(r)) {
                    ActivityUtils.showToast(r.message());
                    if (!r.success()) {
                        notifyResult(new AlResult<UserModel>(r, new UserModel()));
                    }
                } else if (AntiCheatChecks.isAccountUsable(r)) {
                    completeLogin();
                }
            }
        });
    }

    // Runs a queued login or switch request.
    void submit(Runnable request) {
        // Runs synchronously on the caller's thread.
        request.run();
    }

    void switchAccount(final Activity activity, int loginScene,
                       final Callback<UserModel> loginCallback) {
        // Reset so completeLogin can run again for this attempt.
        this.finished = false;
        this.activityRef = new WeakReference<>(activity);
        this.loginScene = loginScene;
        this.titleResId = ResUtils.getString("m4399_ope_account_switch");
        this.loginCallback = loginCallback;

        // The game-box paths return without a progress dialog and without calling the callback
        // here.
        if (SdkSession.getInstance().getLoginResult().gameBox.required) {
            if (NetworkUtils.isNetworkAvailable()) {
                launchSystemAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            } else {
                GameBoxPrompt.show(activity, ResUtils.getString("m4399_ope_index_switch_account_msg"));
            }
            return;
        }

        if (NetworkUtils.isNetworkAvailable() &&
                SdkSession.getInstance().getLoginResult().gameBox.preferred) {
            launchSystemAction(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            return;
        }

        // The dialog passes down to the later steps, and each branch dismisses it when it ends.
        final Dialog dialog = ProgressDialog.show(activity,
                ResUtils.getString("m4399_ope_loading"));

        final OauthRequest oauthRequest = new OauthRequest();
        // false leaves out the current user's state from the request.
        oauthRequest.requestOauthModel(false, new Callback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> r) {
                if (!r.success()) {
                    notifyResult(new AlResult<UserModel>(r));
                    dismissDialog(activity, dialog);
                    return;
                }

                OauthModel model = r.data();

                if (useQuickLogin()) {
                    verifyOnekey(activity, dialog, oauthRequest, model);
                } else {
                    validateUrlAndOpen(activity, dialog,
                            model.webMainUrl, model.webBackupUrl, oauthRequest);
                }
            }
        });
    }

    private void launchSystemAction(Activity activity, String action) {
        AbsActivity.with(activity, OperateActivity.class)
                .fragment(GameBoxFragment.class)
                .extra("LoginRelayFragment.KEY_ACTION_OAUTH", action)
                .theme(ResUtils.getStyle("m4399.Operate.Theme.Activity.Translucent"))
                .start();
    }

    // Requests the label index for the login window.
    void fetchLabelIndex(Callback<AgreementModel> callback) {
        // Sends the device info and the session user's state along with a fixed window key.
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", SdkSession.getInstance().getUser().state);
        params.put("key", "sdk_login_window");

        HttpClient
                .getInstance()
                .url(labelIndexUrl)
                .params(params)
                .request(AgreementModel.class, callback);
    }

    /**
     * 登录：先异步获取 Oauth，再决定使用盒子、一键登录或网页登录。
     */
    void login(Activity activity, int loginScene, Callback<UserModel> loginCallback) {
        this.finished = false;
        this.activityRef = new WeakReference<>(activity);
        this.loginScene = loginScene;
        this.titleResId = ResUtils.getString("m4399_ope_account_login");
        this.loginCallback = loginCallback;

        final Dialog dialog = ProgressDialog.show(activity,
                ResUtils.getString("m4399_ope_loading"));

        // 请求网络，比较耗时，提前显示服务器加载进度
        final OauthRequest oauthRequest = new OauthRequest();
        // true adds the current session user's state, letting the server answer that this user is
        // still logged in.
        oauthRequest.requestOauthModel(true, new Callback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> r) {
                if (!r.success()) {
                    notifyResult(new AlResult<UserModel>(r));
                    dismissDialog(activity, dialog);
                    return;
                }

                // 验证是否已登录
                final OauthModel model = r.data();
                // An already valid user is re-wrapped with code 20 and sent to onUserValidated,
                // skipping the game box, one-key and web steps.
                if (model.userValid()) {
                    onUserValidated(new AlResult<OauthModel>(20, r.success(), r.message(),
                            r.data()));
                    dismissDialog(activity, dialog);
                    return;
                }

                // 允许盒子登录，尝试拉起盒子登录
                if (SdkSession.getInstance().getLoginResult().gameBox.required) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        launchSystemAction(activity, "com.m4399.gamecenter.action.OAUTH");
                    } else {
                        GameBoxPrompt.show(activity, ResUtils.getString("m4399_ope_game_box_login"));
                    }

                    dismissDialog(activity, dialog);
                    return;
                }

                if (NetworkUtils.isNetworkAvailable() &&
                        SdkSession.getInstance().getLoginResult().gameBox.preferred) {
                    launchSystemAction(activity, "com.m4399.gamecenter.action.OAUTH");

                    dismissDialog(activity, dialog);
                    return;
                }

                // 使用一键登录或网页登录
                if (useQuickLogin()) {
                    verifyOnekey(activity, dialog, oauthRequest, model);
                } else {
                    validateUrlAndOpen(activity, dialog,
                            model.webMainUrl, model.webBackupUrl, oauthRequest);
                }
            }
        });
    }

    // 用户有效或登录成功
    void onUserValidated(AlResult<OauthModel> r) {
        OauthModel model = r.data();
        if (model == null || !model.userModel.isValid()) {
            // false keeps the saved account password, unlike the failed saved-user path.
            SessionHelper.clearUser(SdkSession.getInstance().getUser(), false);
            notifyResult(new AlResult<UserModel>(r, new UserModel()));
            return;
        }

        syncAndLogin(model);
    }

    private void verifyOnekey(final Activity activity, final Dialog dialog,
                              final OauthRequest oauthRequest, final OauthModel model) {
        // Reset again because this step can be reached after an earlier notify in the same
        // attempt.
        this.finished = false;

        final QuickLogin quickLogin = new QuickLogin();
        // The dialog is handed to the callback chain, which dismisses it on each outcome.
        quickLogin.checkLoginSwitch(new LoginValidateCallback(this, quickLogin, activity, dialog,
                model, oauthRequest));
    }

    /**
     * Finishes a successful login for the user already placed in the session by saveUser. The
     * guard makes it a no-op once the attempt has been reported.
     */
    void completeLogin() {
        if (finished) {
            return;
        }

        UserModel user = SdkSession.getInstance().getUser();

        OperateInitializer.finishInit(user.isValid(), user.toUser());

        // 切换用户
        if (loginScene == 24 ||
                loginScene == 22 ||
                loginScene == 21 ||
                loginScene == 23) {
            // For a switch, the user that saveUser replaced is logged out on the server; scene 22
            // is the only one reported to the listener with true.
            SessionHelper.clearUser(replacedUser, false);
            OperateCenter.getInstance().getOnInitGlobalListener()
                    .onSwitchUserAccountFinished(loginScene == 22, user.toUser());
        }

        SdkSession.getInstance().getFloatBallManager().refresh();
        // Reported after init and the switch listener have seen the new user, and before the
        // greeting and notices.
        notifyResult(lastResult);
        showGreeting(user);
        NoticeManager.getInstance().setNoticeEnabled(true);
        NoticeManager.getInstance().showNoticeIfNeeded();
    }

    void disableQuickLogin() {
        Prefs.putBoolean(quickLoginKey, false);
    }

    /**
     * Logs in with a stored user: fetches its OauthModel, requires a valid user, then needs the
     * protocol check to pass before syncAndLogin.
     */
    void loginWithSavedUser(final Activity activity, UserModel savedUser, int loginScene,
                            final Callback<UserModel> loginCallback) {
        this.finished = false;
        this.activityRef = new WeakReference<>(activity);
        if (!savedUser.isValid()) {
            // An invalid saved user is answered directly, bypassing notifyResult. Observers are
            // not notified, finished stays false and the stored callback is untouched.
            loginCallback.onResult(new AlResult<UserModel>(AlResult.BAD, savedUser));
            return;
        }

        this.loginScene = loginScene;
        this.loginCallback = loginCallback;

        new OauthRequest().fetchOauth(savedUser, new Callback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> r) {
                final OauthModel model = r.data();
                if (model == null || !model.userModel.isValid()) {
                    // Clean the user, then notify the savedUser is invalid.
                    SessionHelper.clearUser(SdkSession.getInstance().getUser(), true);
                    notifyResult(new AlResult<UserModel>(r, new UserModel()));
                    return;
                }

                ProtocolChecker.checkProtocol(activity, new Callback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> r) {
                        if (r.success()) {
                            syncAndLogin(model);
                            return;
                        }

                        // A protocol result with code 5 opens a file on the session activity and
                        // ends without further steps.
                        if (r.code() == 5) {
                            FileUtils.open(SdkSession.getInstance().getActivity());
                            return;
                        }

                        // Any other protocol failure resets init to an empty user and logs out the
                        // fetched user, password included.
                        OperateInitializer.finishInit(false, new User());
                        SessionHelper.clearUser(model.userModel, true);
                    }
                });
            }
        });
    }

    /**
     * Final step before onLoginResult: it runs a user sync dialog only when the model asks for
     * one.
     */
    private void syncAndLogin(final OauthModel model) {
        final Activity activity = activityRef.get();
        // The weak reference may be cleared or the activity closed, so this reports code 3 with an
        // empty user rather than showing a dialog.
        if (!NetworkUtils.isActivityValid(activity)) {
            notifyResult(new AlResult<UserModel>(3, false,
                    ResUtils.getString("m4399_error_broken_state"),
                    new UserModel()));
            return;
        }

        if (!model.needSync()) {
            onLoginResult(new AlResult<UserModel>(AlResult.OK, model.userModel));
            return;
        }

        new UserSync().showSyncDialog(activity, model, new Callback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> r) {
                onLoginResult(r);
            }
        });
    }

    /**
     * The title comes from the last login or switchAccount call.
     */
    final void openWebPage(Activity activity, String url) {
        HtmlFragment
                .builder()
                .fragment(LoginWebFragment.class)
                .title(titleResId)
                .url(url)
                .start(activity, OperateActivity.class);
    }

    @SuppressLint("RtlHardcoded")
    private void showGreeting(UserModel user) {
        try {
            final TextView greeting =
                    (TextView) AppConfig.findView(ResUtils.getId("m4399_ope_banner_login_greeting"));
            greeting.setText(user.greeting);

            greeting.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the check runs only on the first draw.
                            greeting.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (greeting.getLineCount() > 1) {
                                greeting.setGravity(Gravity.LEFT);
                            }

                            // Returning false cancels this draw pass, so the text is laid out
                            // again with the gravity set above.
                            return false;
                        }
                    });

            final ToastBanner banner = ToastBanner.create()
                    .view(greeting)
                    .gravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP)
                    .animation(android.R.style.Animation_Toast)
                    .width(activityRef.get().getResources()
                            .getDimensionPixelOffset(ResUtils.getDimen("m4399_ope_login_banner_width")))
                    .delay(1000L);

            // Posted to the main looper so the banner is shown on the UI thread, 1000 ms later,
            // for 3000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    banner.show(3000L);
                }
            }, 1000);
        } catch (Throwable ignore) {
            // The greeting banner is optional; any failure is ignored.
        }
    }

    private void saveUser(UserModel user) {
        // Must run before setUser, or replacedUser would hold the new user and completeLogin would
        // log that user out on a switch.
        replacedUser = SdkSession.getInstance().getUser();
        SdkSession.getInstance().setUser(user);
        AccountHistory.saveAccount(user.name);
    }

    /**
     * Maps the code before delivery: 0, 100 and 200 become 16; 18, 20, 22, 23, 26, 607 and 608
     * pass through; all others become 25. For example, code 200 is reported as 16 with r's success
     * flag, and 607 stays 607 but always as a failure. Without a callback only a warning is logged
     * and finished is not set.
     */
    private void notifyResult(AlResult<UserModel> r) {
        if (loginCallback != null) {
            this.finished = true;

            UserModel user = r.data();
            int resultCode;
            switch (r.code()) {
                case 0:
                case 200:
                case 100:
                    resultCode = 16;
                    break;
                case 22:
                case 18:
                case 20:
                case 23:
                case 26:
                case 607:
                case 608:
                    resultCode = r.code();
                    break;
                default:
                    resultCode = 25;
                    break;
            }

            // Cleared before the call, so a re-entrant notify during the callback logs a warning
            // instead of answering twice.
            Callback<UserModel> callback = loginCallback;
            loginCallback = null;

            callback.onResult(new AlResult<UserModel>(
                    resultCode,
                    // 607 and 608 are always reported as failures.
                    !(resultCode == 607 ||
                            resultCode == 608) && r.success(),
                    r.message(), user));

            // setChanged is required, or notifyObservers sends nothing; observers get the user
            // even when it is empty after a failure.
            setChanged();
            notifyObservers(user);
        } else {
            Logger.warn("WARNING: Login callback is NULL!");
        }
    }

    /**
     * Tries the main URL and then the backup URL, opens the first that passes, or reports the
     * failure (code 23 from validateWebUrl passes through notifyResult). The dialog is dismissed
     * in both cases.
     */
    final void validateUrlAndOpen(final Activity activity, final Dialog dialog,
                                  final String oauthMainUrl, final String oauthBackupUrl,
                                  OauthRequest request) {
        request.validateWebUrl(oauthMainUrl, oauthBackupUrl, new Callback<String>() {
            @Override
            public void onResult(AlResult<String> r) {
                if (r.success()) {
                    openWebPage(activity, r.data());
                } else {
                    notifyResult(new AlResult<UserModel>(r));
                }

                dismissDialog(activity, dialog);
            }
        });
    }

    void dismissDialog(Activity activity, Dialog dialog) {
        // Skipped for an invalid activity or a missing dialog; any exception from dismissing is
        // only printed.
        if (!NetworkUtils.isActivityValid(activity) || dialog == null) {
            return;
        }

        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
