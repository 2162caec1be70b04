/*
 * Holds the coupon a paid order earns, filled by parse from the server's JSON, and takes that
 * coupon for the current user. The query goes through CouponProvider, which treats code 100 as no
 * coupon. receive posts the coupon's id to the same URL.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The coupon a paid order earns. receiveType 1: the user takes it with a tap; 2: it is given
 * already and only shown.
 */
public class RechargeCoupon implements JsonResponse {
    /**
     * Shared by the query in CouponProvider and by receive here; only the "ac" parameter tells
     * them apart.
     */
    static final String URL = "https://m.operate-api.example/openapiv2/coupon-recharge.html";

    public String id;
    public String tip;
    public String quota;
    public String condition;
    public String expiry;
    public int receiveType;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Both the HTTP code and the body's "code" must be 200 for the answer to count as a
        // success.
        return code == 200 && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        // Missing keys give empty strings, and a missing receive_type gives 0, which is neither 1
        // nor 2.
        id = json.optString("id");
        tip = json.optString("tip");
        quota = json.optString("quota");
        condition = json.optString("condition");
        expiry = json.optString("expiry");
        receiveType = json.optInt("receive_type");
    }

    /** Takes the coupon for the user. */
    public void receive(Callback<ApiResponse> callback) {
        UserModel user = SdkSession.getInstance().getUser();
        HttpClient.create().url(URL)
                .param("ac", "receive")
                .param("id", id)
                .param("uid", user.uid)
                .param("state", user.state)
                .execute(ApiResponse.class, callback);
    }
}
