/*
 * Runs as the callback of a configuration load: on failure the load's code and message go straight
 * to the listener; on success the listener is stored on the manager and FlowController picks the
 * operator service that then runs the login.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.LoginEntry;
import cn.m4399.operate.NegotiationDelegate;
import cn.m4399.operate.OnLoginFinishedListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

/**
 * Goes on with a login once the configuration is loaded: chooses the operator service and logs in
 * with it, or tells the listener why not.
 */
class LoginConfigCallback implements Callback<ClientConfig> {
    private final LoginManager manager;
    private final OnLoginFinishedListener listener;
    private final Activity activity;
    private final LoginEntry entry;
    private final NegotiationDelegate negotiation;

    LoginConfigCallback(LoginManager manager, OnLoginFinishedListener listener, Activity activity,
                        LoginEntry entry, NegotiationDelegate negotiation) {
        this.manager = manager;
        this.listener = listener;
        this.activity = activity;
        this.entry = entry;
        this.negotiation = negotiation;
    }

    @Override
    public void onResult(AlResult<ClientConfig> result) {
        if (!result.success()) {
            LoginManager.notifyFinished(listener, result.code(), result.message());
            return;
        }
        // Stored only once the configuration has loaded, so a failed load leaves the manager's
        // previous listener.
        manager.loginListener = listener;
        // recycle is called on the configuration before select steps through its vendors with
        // nextP3rd.
        result.data().recycle();
        manager.flowController.select(result.data(), new FlowController.OnSelectedListener() {
            @Override
            public void onSelected(long code, String msg, OperatorService service) {
                // A null service comes with select's code, such as CODE_NO_SIM or
                // CODE_UNSUPPORTED, and its message.
                if (service == null) {
                    LoginManager.notifyFinished(listener, code, msg);
                } else {
                    service.login(activity, entry, negotiation, listener);
                }
            }
        });
    }
}
