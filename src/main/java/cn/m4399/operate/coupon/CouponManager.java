package cn.m4399.operate.coupon;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.CouponResponse;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The logged-in user's coupons, as the platform lists them.
 */
public class CouponManager {
    private static final String COUPON_URL = "https://m.operate-api.example/openapiv2/coupon-index.html";
    private CouponResponse coupons;

    /**
     * Fetches the user's coupons.
     */
    public void start() {
        fetchCoupon(new Callback<CouponResponse>() {
            @Override
            public void onResult(AlResult<CouponResponse> result) {
            }
        });
    }

    public void fetchCoupon(final Callback<CouponResponse> callback) {
        HttpClient.create().url(COUPON_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .execute(CouponResponse.class, new Callback<CouponResponse>() {
                    @Override
                    public void onResult(AlResult<CouponResponse> result) {
                        coupons = result.success() ? result.data() : null;
                        callback.onResult(result);
                    }
                });
    }

    public CouponResponse getCoupons() {
        return coupons;
    }

    /**
     * Forgets the coupons, when their user logs out.
     */
    public void clear() {
        coupons = null;
    }
}
