package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

import java.util.Map;

/**
 * Loads the coupon that a paid order earns; a success with no data means it earns none.
 */
public class CouponProvider {
    public void load(Map<String, String> query, final Callback<RechargeCoupon> callback) {
        HttpClient.create().url(RechargeCoupon.URL)
                .params(query)
                .param("ac", "query")
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .execute(RechargeCoupon.class, new Callback<RechargeCoupon>() {
                    @Override
                    public void onResult(AlResult<RechargeCoupon> r) {
                        // Code 100: the order earns no coupon.
                        callback.onResult(r.code() == 100 ? new AlResult<RechargeCoupon>(r.code(), true, r.message()) : r);
                    }
                });
    }
}
