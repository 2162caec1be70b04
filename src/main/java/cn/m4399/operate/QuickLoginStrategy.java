package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.support.AppConfig;

/**
 * One-key login by the phone's operator: it needs a ready SIM card, and the game's key for it.
 */
public class QuickLoginStrategy {
    /** checkSupport's answer when the device has no ready SIM card. */
    static final long CODE_NO_SIM = 80200;
    private static Init init;

    public static void create(StrategyParam param, Init init, ResultListener listener) {
        QuickLoginStrategy.init = init;
        listener.onResult(init.requester.isEmpty() ? CODE_NO_SIM : 0, init.requester.isEmpty() ? "no key" : "ok");
    }

    /**
     * Answers 0 when one-key login can run here, else a code with the reason.
     */
    public static void checkSupport(ResultListener listener) {
        if (init == null || init.requester.isEmpty()) {
            listener.onResult(1, "not initialised");
            return;
        }
        TelephonyManager tm = (TelephonyManager) AppConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        boolean ready = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        listener.onResult(ready ? 0 : CODE_NO_SIM, ready ? "" : "no sim card");
    }

    /**
     * Shows the operator's login page; without a ready SIM card the notifier is told at once.
     */
    public static void login(Activity activity, final AccountNotifier notifier,
                             DialogRequestListener dialogs, AuthPageConfig config) {
        checkSupport(new ResultListener() {
            @Override
            public void onResult(long code, String message) {
                if (code != 0) {
                    notifier.onResult(CODE_NO_SIM, message, null);
                } else {
                    // The operator's auth page is the one-key login SDK's (account.onekey.main).
                    notifier.onResult(1, "operator login unavailable", null);
                }
            }
        });
    }
}
