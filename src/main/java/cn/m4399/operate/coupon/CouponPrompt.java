/*
 * After a payment, reads the coupon count from the last coupon reply held by the session's
 * CouponManager and shows it in a toast when it is positive.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.CouponResponse;

import org.json.JSONObject;

/**
 * Tells the user, after a payment, how many coupons they hold.
 */
public class CouponPrompt {
    public void show(Activity activity) {
        CouponResponse coupons = SdkSession.getInstance().getCouponManager().getCoupons();
        JSONObject json = coupons == null ? null : coupons.getJson();
        JSONObject result = json == null ? null : json.optJSONObject("result");
        // A missing reply, JSON or result object counts as 0. Zero or less shows nothing, and the
        // toast also needs a valid activity.
        int count = result == null ? 0 : result.optInt("count");
        if (count > 0 && ActivityUtils.isValid(activity)) {
            ActivityUtils.showToast(ResUtils.getString(ResUtils.stringId("m4399_ope_coupon_prompt"), count));
        }
    }
}
