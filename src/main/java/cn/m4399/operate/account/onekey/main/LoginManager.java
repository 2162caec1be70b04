/*
 * Process-wide singleton that drives one-key login. init stores the InitConfig, fetches a
 * ClientConfig through ConfigLoader and lets FlowController select an operator service, then
 * reports the outcome to the listener. requestLogin reloads the config, rewinds its vendor index
 * and reselects through PrepareResultListener; login and startLogin validate their arguments, then
 * continue in LoginConfigCallback once the config is available. notifyFinished delivers a final
 * code, clears the stored listener and usually triggers a config prefetch. The operator service
 * currently held by FlowController is shared state read by getDefaultError, getServiceConfig and
 * onNegotiation.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.AccountNegotiation;
import cn.m4399.operate.Digests;
import cn.m4399.operate.InitBuilder;
import cn.m4399.operate.InitConfig;
import cn.m4399.operate.LoginEntry;
import cn.m4399.operate.NegotiationDelegate;
import cn.m4399.operate.OnLoginFinishedListener;
import cn.m4399.operate.OnResultListener;
import cn.m4399.operate.ResultInfo;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

public class LoginManager {
    private InitConfig initConfig;
    /**
     * Package-visible so that other classes in the package can set it; reset and notifyFinished
     * clear it.
     */
    OnLoginFinishedListener loginListener;

    // State
    private final String requestId = Digests.digest(String.valueOf(System.currentTimeMillis())).toUpperCase();
    // Configurations
    private final ConfigLoader configLoader = new ConfigLoader();
    /**
     * Holds the currently selected operator service, or null before any selection.
     */
    final FlowController flowController = new FlowController();

    private final QuickLoginLabels quickLogin = new QuickLoginLabels();

    /**
     * The holder idiom creates the instance on first access, and JVM class initialisation makes
     * that creation thread-safe.
     */
    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized so that clearing the listener does not race another synchronized caller.
     */
    public synchronized void reset() {
        loginListener = null;
    }

    public QuickLoginLabels getQuickLogin() {
        return quickLogin;
    }

    public ResultInfo getDefaultError() {
        // With no selected service, the fallback error uses code 80103.
        return flowController.current() != null ? flowController.current().status() : new ResultInfo(
                80103, "", "");
    }

    public boolean isInitialized() {
        // Both the stored InitConfig and an application context are required.
        return initConfig != null && AppConfig.getContext() != null;
    }

    public OperatorService getServiceConfig() {
        return flowController.current();
    }

    public OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    public String getRequestId() {
        return requestId;
    }

    private LoginManager() {
    }

    // Checks the arguments, then continues the login once the vendor config is loaded.
    public void startLogin(Activity activity, OnLoginFinishedListener listener,
                                  NegotiationDelegate negotiation, LoginEntry entry) {
        // checkArgs reports its own failures, so nothing more is done here when it returns false.
        if (checkArgs(activity, listener, negotiation, entry)) {
            configLoader.get(new LoginConfigCallback(this, listener, activity, entry, negotiation));
        }
    }

    // Notify web or client
    public static void notifyFinished(OnLoginFinishedListener listener, long code, String error) {
        // With no listener, the result is only logged and the stored listener and cached config
        // are left alone.
        if (listener != null) {
            listener.onLoginFinished(code, error, null);
            // Reset listeners
            LoginManager manager = getInstance();
            // Clears the singleton's stored listener even when a different listener was passed in.
            manager.reset();
            // Codes 80200 and 80201 skip the prefetch; every other code refreshes the vendor
            // config for the next attempt.
            if (code != 80200 && code != 80201) {
                manager.configLoader.prefetch();
            }
        } else {
            Logger.trace("OnLoginFinishedListener invalid, maybe disposed, error code: %s",
                    code);
        }
    }

    /**
     * The InitConfig is stored before the fetch starts, so isInitialized is already true while the
     * config is still loading.
     */
    public void init(InitBuilder builder, InitConfig config, final OnResultListener listener) {
        initConfig = config;
        Logger.info("====== 1.0 Init SDK: %s, %s, %s",
                LoginManager.getVersion(), builder.summary(), config.appKey());
        configLoader.fetch(new Callback<ClientConfig>() {
            @Override
            public void onFinished(AlResult<ClientConfig> result) {
                if (result.success()) {
                    flowController.select(result.data(), new FlowController.OnSelectedListener() {
                        @Override
                        public void onSelected(long code, String msg, OperatorService service) {
                            // The selection result code and message are forwarded to the caller
                            // unchanged.
                            listener.onResult(code, msg);
                        }
                    });
                } else {
                    listener.onResult(result.code(), result.message());
                }
            }
        });
    }

    public void requestLogin(final OnResultListener listener) {
        if (!isInitialized()) {
            listener.onResult(80103, ResUtils.getString(ResUtils.string("m4399_login_error_not_init")));
            return;
        }
        if (listener == null) {
            Logger.debug("OnResultListener invalid, error code: %s",
                    2);
            return;
        }
        configLoader.get(new Callback<ClientConfig>() {
            @Override
            public void onFinished(AlResult<ClientConfig> result) {
                if (result.success()) {
                    final ClientConfig config = result.data();
                    // Rewinds the vendor index so that a repeated request starts again from the
                    // first provider.
                    config.recycle();
                    loadConfig(config, listener);
                } else {
                    listener.onResult(result.code(), result.message());
                }
            }
        });
    }

    final void loadConfig(ClientConfig config, final OnResultListener listener) {
        flowController.select(config, new PrepareResultListener(this, config, listener));
    }

    public void login(final Activity activity, final OnLoginFinishedListener listener,
                             final LoginEntry entry) {
        startLogin(activity, listener, new DefaultNegotiation(), entry);
    }

    /**
     * Forwards the negotiation content to the selected service; with none selected, it reports
     * code 100002 to the stored login listener.
     */
    public void onNegotiation(AccountNegotiation desc) {
        Logger.verbose("======= Account Negotiation: %s", desc);
        if (flowController.current() == null) {
            notifyFinished(loginListener, 100002,
                    ResUtils.getString(ResUtils.string("m4399_login_error_object_dead")));
        } else {
            flowController.current().negotiate(desc.content());
        }
    }

    public String getAppKey() {
        return initConfig.appKey();
    }

    /**
     * Checks run in a fixed order and the first failure wins: negotiation null gives 4, invalid
     * activity gives 1, not initialized gives 80103, and a privacy style error gives 5. A null
     * listener is only logged because nothing can be notified.
     */
    private boolean checkArgs(Activity activity, OnLoginFinishedListener listener,
                                     NegotiationDelegate negotiationDelegate, LoginEntry entry) {
        if (listener == null) {
            Logger.debug("OnLoginFinishedListener invalid, error code: %s",
                    2);
            return false;
        }
        if (negotiationDelegate == null) {
            notifyFinished(listener, 4,
                    ResUtils.getString(ResUtils.string("m4399_login_error_invalid_negotiation")));
            return false;
        }
        if (!ActivityUtils.isValid(activity)) {
            notifyFinished(listener, 1,
                    "'activity invalid: null or is finishing");
            return false;
        }
        if (!isInitialized()) {
            notifyFinished(listener, 80103,
                    activity.getString(ResUtils.string("m4399_login_error_not_init")));
            return false;
        }
        // A nonzero error resource from the privacy style aborts the login and reports that
        // string.
        int errorResId = entry.privacyStyle().errorRes();
        if (errorResId != 0) {
            notifyFinished(listener, 5,
                    activity.getString(errorResId));
            return false;
        }
        Logger.debug("====== 2.0 Login-Check args: OK ======");
        return true;
    }

    public static String getVersion() {
        return "2.5.0+70";
    }

    private static final class InstanceHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }
}
