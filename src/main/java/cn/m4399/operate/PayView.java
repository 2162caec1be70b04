package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.Callback;

/**
 * What a pay channel shows while the user pays (its pay page), over the recharge activity.
 */
public interface PayView {
    /**
     * Takes the channel's pay page away from the recharge activity.
     */
    void dismiss();

    /**
     * The recharge activity is in front again while this view is up: the view reports how the
     * payment went, if it can tell.
     */
    void resume(Activity activity, Callback<PayStatus> callback);
}
