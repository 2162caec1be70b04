package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.onekey.main.LoginManager;

import java.util.List;

/**
 * One-key login by the phone's operator, as the account's quick login starts it: each step goes
 * to one-key login's LoginManager.
 */
public class QuickLoginStrategy {
    public static void create(StrategyParam param, Init init, ResultListener listener) {
        LoginManager.getInstance().init(param, init, listener);
    }

    /**
     * Answers 0 when one-key login can run here, else a code with the reason.
     */
    public static void checkSupport(ResultListener listener) {
        // The support answer is whatever requestLogin gives the listener.
        LoginManager.getInstance().requestLogin(listener);
    }

    /**
     * Shows the operator's login page; the notifier gets its end. A question of the operator is
     * shown through {@code dialogs} and answered with its first choice.
     */
    public static void login(Activity activity, final AccountNotifier notifier,
                             final DialogRequestListener dialogs, AuthPageConfig config) {
        LoginManager.getInstance().startLogin(activity, new OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(long code, String message, AuthResult result) {
                // The operator's code, message and result reach the notifier unchanged.
                notifier.onResult(code, message, result);
            }
        }, new NegotiationDelegate() {
            @Override
            public void negotiate(Activity activity, String host, List<DialogItem> items) {
                // The dialog is shown without waiting for the player: the answer is always the
                // first item's value, or empty when there are no items.
                dialogs.onShowDialog(host, items);
                LoginManager.getInstance().onNegotiation(
                        new AccountNegotiation(items.isEmpty() ? "" : items.get(0).value));
            }
        }, config);
    }
}
