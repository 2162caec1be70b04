/*
 * Picks the support phone number for payments and dials it. getHotline prefers the telephone of
 * the channel the current order uses, and otherwise returns the string resource; contact passes
 * that number to the dialer.
 */
package cn.m4399.operate.recharge.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.ResUtils;

/**
 * The pay service's telephone line: the one the order's channel gives, else the platform's.
 */
public final class HotlineHelper {
    private HotlineHelper() {
    }

    public static String getHotline() {
        PayOrder order = RechargeContext.getInstance().currentOrder();
        // A channel is looked up only when both a current order and a recharge config exist; if
        // either is missing, the resource number is used.
        PayChannel channel = null == order || null == RechargeContext.getInstance().getConfig() ? null
                : RechargeContext.getInstance().getConfig().channel(order.chmod());
        // A channel whose telephone is empty also falls back to the resource number.
        return null == channel || TextUtils.isEmpty(channel.telephone())
                ? ResUtils.getString(ResUtils.stringId("m4399_pay_hotline")) : channel.telephone();
    }

    /** Opens the dialer on the hotline. */
    public static void contact(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getHotline())));
        } catch (ActivityNotFoundException e) {
            ActivityUtils.showToast(getHotline());
        }
    }
}
