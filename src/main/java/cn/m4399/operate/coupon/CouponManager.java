package cn.m4399.operate.coupon;

import cn.m4399.operate.Prefs;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.CouponResponse;
import cn.m4399.operate.support.network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's coupons, as the platform lists them.
 */
public class CouponManager {
    private static final String COUPON_URL = "https://m.operate-api.example/openapiv2/coupon-index.html";
    /**
     * Preference key under which the pages' data is saved.
     */
    private static final String KEY_DATA = "key_coupon_render_status";
    private CouponResponse coupons;
    private JSONObject data;

    /**
     * Fetches the user's coupons.
     */
    public void start() {
        // The result is kept only in coupons; the empty callback ignores it.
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
                        // A failed fetch drops the old coupons instead of keeping them.
                        coupons = result.success() ? result.data() : null;
                        // callback must not be null.
                        callback.onResult(result);
                    }
                });
    }

    /**
     * What the user center's pages keep of the coupons ("uid-key": value), saved across runs.
     */
    public JSONObject getData() {
        // Loaded from prefs once, then the same object is handed out; changes reach prefs only
        // through save.
        if (data == null) {
            try {
                data = new JSONObject(Prefs.getString(KEY_DATA, "{}"));
            } catch (JSONException e) {
                data = new JSONObject();
            }
        }
        return data;
    }

    public void save() {
        Prefs.put(KEY_DATA, getData().toString());
    }

    /**
     * The coupons whose state the pages have rendered, as they keep it in {@link #getData()}.
     */
    public JSONObject getRenderedCoupons() {
        return getData();
    }

    /**
     * Seconds until the user's coupon can be taken (the reply's result "remaining"); 0 when it can
     * be now, or there is none.
     */
    public int getRemainingSeconds() {
        JSONObject result = coupons == null || coupons.getJson() == null ? null
                : coupons.getJson().optJSONObject("result");
        // optInt gives 0 when "remaining" is missing or not a number.
        return result == null ? 0 : result.optInt("remaining");
    }

    public CouponResponse getCoupons() {
        return coupons;
    }

    /**
     * A paid order may have earned coupons: they are fetched again.
     */
    public void onOrderPaid(RechargeOrder order) {
        // The order is not read; any paid order triggers a full refetch.
        start();
    }

    /**
     * Forgets the coupons, when their user logs out.
     */
    public void clear() {
        // The saved page data stays; only the fetched list is dropped.
        coupons = null;
    }
}
