/*
 * Runs the SDK's one-time start-up for a game: init refuses re-entry, then configures the support
 * module, installs crash handling and HTTP, loads the native library and initializes the session.
 * For non-cloud success the chain runs upgrade check, forced startup hint, startup ad, pad flavor
 * start, then login, config load and the main panel. Each step starts the next from a callback or
 * dismiss listener, so that order is fixed. The static state moves from idle to initializing to
 * initialized, and finishInit notifies the global init listener.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.PreferenceManager;

import cn.m4399.operate.account.InterceptDialogHelper;
import cn.m4399.operate.flavor.pad.PadFlavor;
import cn.m4399.operate.provider.LoginResult;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.AppConfig.UiConfigBuilder;
import cn.m4399.operate.support.AppConfig.UserInfoProvider;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.SdkInfo;
import cn.m4399.operate.upgrade.UpgradeChecker;
import cn.m4399.operate.upgrade.UpgradeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OperateInitializer {
    // Initialize states.
    private final static int STATE_IDLE = 0;
    private final static int STATE_INITIALIZING = 1;
    private final static int STATE_INITIALIZED = 2;

    static {
        // Runs when the class loads, so the module info is set before any init call.
        AppConfig.setModuleInfo(SdkSession.moduleName, "release");
    }

    /**
     * Shared by init, finishInit and the session callback; it goes back to STATE_IDLE only after a
     * cloud init failure, which is the one path that lets init run from scratch again.
     */
    protected static int state = STATE_IDLE;

    /**
     * Handles the quick upgrade check result.
     */
    static class UpgradeCheckCallback implements Callback<UpgradeInfo> {
        final Activity activity;
        final LoginResult loginResult;

        UpgradeCheckCallback(Activity activity, LoginResult loginResult) {
            this.activity = activity;
            this.loginResult = loginResult;
        }

        @Override
        public void onResult(AlResult<UpgradeInfo> result) {
            // Only a 200 whose data needs an upgrade shows the upgrade dialog and holds back the
            // startup dialog until that dialog closes; 10501, 610, a 200 without an upgrade and
            // any other code go straight on to the startup dialog.
            switch (result.code()) {
                case 200:
                    if (result.data().needUpgrade()) {
                        // The listener keeps this callback, so the activity and login result stay
                        // available until the upgrade dialog is dismissed.
                        UpgradeChecker.show(result.data(), new UpgradeDismissListener(this));
                    } else {
                        showStartupDialog(activity, loginResult);
                    }
                    break;
                case 10501:
                case 610:
                    showStartupDialog(activity, loginResult);
                    break;
                default:
                    // A failed check blocks no more than a found upgrade does: init goes on.
                    Logger.error("Quick check upgrade failed: %s", result.message());
                    showStartupDialog(activity, loginResult);
            }
        }

        class UpgradeDismissListener implements DialogInterface.OnDismissListener {
            final UpgradeCheckCallback owner;

            UpgradeDismissListener(UpgradeCheckCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                showStartupDialog(owner.activity, owner.loginResult);
            }
        }
    }

    /*
     * Configures the support module's UI configs and user info provider.
     */
    private static void configureSdk(final Activity activity, OperateConfig config) {
        Logger.info(config);
        final UiConfigBuilder uiBuilder = new UiConfigBuilder(activity.getApplicationContext());
        uiBuilder.gameKey(config.getGameKey())
                .moduleName(SdkSession.moduleName)
                .appName(ResUtils.string("m4399_ope_init_prompt_sdk_name"))
                .sdkVersion(SdkSession.getSdkVersion())
                .environment("release")
                .module("operate")
                .userAgent(buildUserAgent(activity))
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .slideInRight(ResUtils.anim("m4399_ope_support_slide_in_right"))
                .slideOutLeft(ResUtils.anim("m4399_ope_support_slide_out_left"))
                .slideInLeft(ResUtils.anim("m4399_ope_support_slide_in_left"))
                .slideOutRight(ResUtils.anim("m4399_ope_support_slide_out_right"))
                .animStyle(ResUtils.style("m4399.Anim.Slide"))
                .notchCompat(config.compatNotch())
                .immersive(true);

        AppConfig.setUiConfig(uiBuilder);

        // Each getter reads the session's user at call time, so after a later login it returns the
        // new user, not the one present at init.
        AppConfig.setUserProvider(new UserInfoProvider() {
            @Override
            public String getName() {
                return SdkSession.getInstance().getUser().name;
            }

            @Override
            public String getState() {
                return SdkSession.getInstance().getUser().state;
            }

            @Override
            public String getUid() {
                return SdkSession.getInstance().getUser().uid;
            }
        });
    }

    public static void init(final Activity activity, final OperateConfig config) {
        // Protects this initializer reentrant.
        if (state == STATE_INITIALIZING) {
            Logger.info(SdkSession.moduleName + " is initializing, refuse this time!!!");
            return;
        }

        if (state == STATE_INITIALIZED) {
            final String gameKey = SdkSession.getInstance().getLoginResult().gameKey;
            Logger.error(SdkSession.moduleName + " %s had initialized, while current is %s",
                    gameKey, config.getGameKey());
            // Change to another game, reinit.
            if (gameKey.equals(config.getGameKey())) {
                // Same game key: nothing is rerun, and the listener gets the current user's
                // validity and that user. A different key skips this return and falls through to a
                // full init.
                final UserModel user = SdkSession.getInstance().getUser();
                notifyInitListener(user.isValid(), user.toUser());
                return;
            }
        }

        // Set before startInit, so a second call made while the asynchronous session init is
        // running is refused.
        state = STATE_INITIALIZING;
        startInit(activity, config);
    }

    private static void startInit(final Activity activity, final OperateConfig config) {
        configureSdk(activity, config);
        CrashHandler.install();

        new HttpInitializer().init(activity, config.isDebugEnabled(), config.isForCloud());
        unlockHiddenApi();
        // Without the native library, init ends at once as failed, and the session is never
        // initialized.
        if (!loadNativeLibrary()) {
            finishInit(false, new User());
            return;
        }

        final SdkSession sdkSession = SdkSession.getInstance();
        sdkSession.init(activity, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (result.success()) {
                    // For cloud, even a successful session init finishes with false and an empty
                    // User, and the upgrade, hint, ad and panel chain is skipped.
                    if (config.isForCloud()) {
                        finishInit(false, new User());
                    } else {
                        checkUpgradeThen(activity, SdkSession.getInstance().getLoginResult());
                    }
                } else if (config.isForCloud()) {
                    ActivityUtils.showToast(ResUtils.string("m4399_pay_cloud_error_init"));
                    // A cloud failure resets state to idle and notifies directly, bypassing
                    // finishInit, so a later init call starts over.
                    state = STATE_IDLE;
                    notifyInitListener(false, new User());
                } else {
                    ActivityUtils.showToast(ResUtils.string("m4399_ope_init_config_error"));
                    // A non-cloud failure deletes files through FileUtils for the session
                    // activity, then goes through finishInit, which sets STATE_INITIALIZED, so
                    // later init calls take the already-initialized branch.
                    FileUtils.delete(sdkSession.getActivity());
                    finishInit(false, new User());
                }
            }
        });
    }

    /**
     * First to check game for forced upgrade if login result demands it and show startup hint,
     * and then enter into play state.
     *
     * @param loginResult Login result.
     */
    private static void checkUpgradeThen(Activity activity, LoginResult loginResult) {
        // The upgrade check runs only when the login result requires it; otherwise the chain goes
        // straight to the startup hint.
        if (loginResult.upgrade.required) {
            UpgradeChecker.check(new UpgradeCheckCallback(activity, loginResult));
        } else {
            // To startup hint.
            showStartupDialog(activity, loginResult);
        }
    }

    private static void showStartupDialog(final Activity activity, LoginResult loginResult) {
        final LoginResult.StartupConfig startupConfig = loginResult.startup;
        // First, to show a forced hint.
        if (startupConfig.enabled && startupConfig.forced) {
            final StartupDialog dialog = new StartupDialog(activity,
                    loginResult.startup.title,
                    loginResult.startup.message,
                    loginResult.startup.buttonText);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Second, the startup ad, then the main panel.
                    showStartupAd(activity);
                }
            });
            dialog.show();
        } else {
            showStartupAd(activity);
        }
    }

    /**
     * The startup ad that a login before this start cached, if any. It hides the float ball when
     * it is done, so the main panel, which shows the ball, opens after it.
     */
    private static void showStartupAd(final Activity activity) {
        // The Runnable runs once the ad step is done, so the main panel opens only after it.
        StartupAdManager.showAd(activity, new Runnable() {
            @Override
            public void run() {
                openMainPanel(activity);
            }
        });
    }

    /**
     * Starts the pad flavor, then checks login, loads configs and launches the panel.
     */
    private static void openMainPanel(final Activity activity) {
        PadFlavor.start(activity, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // The result of PadFlavor.start is not checked; login, config loading and panel
                // launch run whatever it reports.
                checkLogin(activity);
                final SdkSession session = SdkSession.getInstance();
                new ConfigLoader().load();
                new PanelLauncher().launch(activity);
                // The recharge panel opens only when the login result enables recharge.
                if (session.getLoginResult().recharge.enabled) {
                    RechargeManager.getInstance().show();
                }
            }
        });
    }

    /**
     * To suppress hidden api warnings on newer Android versions.
     */
    private static void unlockHiddenApi() {
        try {
            // Only above API 27 (O_MR1). Any failure here, such as a missing class or field, is
            // caught and ignored, so start-up goes on.
            if (SdkInfo.apiLevel > Build.VERSION_CODES.O_MR1) {
                Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                        .setAccessible(true);

                Class<?> actClz = Class.forName("android.app.ActivityThread");
                Method currentActMethod = actClz.getDeclaredMethod("currentActivityThread");
                currentActMethod.setAccessible(true);
                Object currentAct = currentActMethod.invoke(null);
                Field mHiddenApiWarningShown = actClz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // Marks the current ActivityThread's hidden-API warning as already shown.
                mHiddenApiWarningShown.setBoolean(currentAct, true);
            }
        } catch (Throwable ignore) {
        }
    }

    public static boolean isInitialized() {
        return state == STATE_INITIALIZED;
    }

    public static void finishInit(boolean success, User user) {
        // Any call once state is initialized is ignored, so finishInit notifies the listener at
        // most once while the state stays set.
        if (isInitialized()) {
            return;
        }
        state = STATE_INITIALIZED;

        notifyInitListener(success, user);
    }

    private static void notifyInitListener(boolean success, User user) {
        OperateCenter.getInstance().getOnInitGlobalListener().onInitFinished(success, user);
    }

    /**
     * Logs in, and shows the intercept dialog if the user is invalid.
     */
    private static void checkLogin(final Activity activity) {
        final SdkSession session = SdkSession.getInstance();
        OperateSdk.getInstance().login(activity, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> nil) {
                session.login(activity, new Callback<UserModel>() {
                    @Override
                    public void onResult(AlResult<UserModel> result) {
                        // Only an invalid user is handled here: init is reported as failed and the
                        // intercept dialog is shown. A valid user needs no further step.
                        if (!result.data().isValid()) {
                            finishInit(false, new User());
                            InterceptDialogHelper.showInterceptDialog(activity);
                        }
                    }
                });
            }
        });
    }

    private static String buildUserAgent(Activity context) {
        // Example: 1 gives "4399android 4399OperateSDK Environment:Test". The two if-chains test
        // values that do not overlap, so at most one suffix is added; 0 or any other value adds
        // none.
        int serverEnv = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("server_environment_key", 0);
        String userAgent = "4399android 4399OperateSDK";
        if (serverEnv == 1) {
            userAgent += " Environment:Test";
        } else if (serverEnv == 2) {
            userAgent += " Environment:Lct";
        }

        if (serverEnv == 3) {
            userAgent += " Environment:fcm_test";
        } else if (serverEnv == 4) {
            userAgent += " Environment:fcm_beiyong";
        }
        return userAgent;
    }

    private static boolean loadNativeLibrary() {
        try {
            // Throwable is caught, so an UnsatisfiedLinkError from a missing or incompatible
            // library becomes false.
            System.loadLibrary("m4399OperateSDKNative");
            return true;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            return false;
        }
    }
}
