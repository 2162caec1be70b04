/*
 * Reads the SIM's operator code, maps it to a carrier and asks OperatorService for a service of
 * the type the configuration names for that carrier, stepping to the next vendor until one is
 * created or none remain. The outcome goes to the listener, and the chosen service stays readable
 * through current() until the next select.
 */
package cn.m4399.operate.account.onekey.main;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.support.AppConfig;

/**
 * Chooses the operator service for the phone's SIM card from the configuration, trying the
 * operator's vendors in the configured order.
 */
class FlowController {
    static final long CODE_NO_SIM = 80200;
    static final long CODE_UNSUPPORTED = 80201;

    interface OnSelectedListener {
        void onSelected(long code, String msg, OperatorService service);
    }

    private OperatorService current;

    OperatorService current() {
        return current;
    }

    void select(ClientConfig config, OnSelectedListener listener) {
        // Cleared first so a failed select never leaves the previous service in place.
        current = null;
        TelephonyManager tm = (TelephonyManager) AppConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            listener.onSelected(CODE_NO_SIM, "no sim card", null);
            return;
        }
        String carrier = MNC.carrier(tm.getSimOperator());
        current = OperatorService.create(config.getServiceType(carrier), config);
        while (current == null && config.hasNextP3rd()) {
            config.nextP3rd();
            current = OperatorService.create(config.getServiceType(carrier), config);
        }
        if (current == null) {
            listener.onSelected(CODE_UNSUPPORTED, "no one-key login for operator '" + carrier + "'", null);
        } else {
            listener.onSelected(0, "", current);
        }
    }
}
