/*
 * Fetches a user's order list from the pay server as JSON objects. load uses the instance's uid
 * and page size, while the static request is also called directly with other values. The request
 * sends the session token and the recharge config's game union. The parsed orders reach the
 * callback with the server result's code, state and message.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's orders of the game, as the pay server lists them; the pay configuration's history
 * section may name how many a page holds ("page_size").
 */
public class OrderHistory {
    static final String URL = "https://pay.operate-pay.example/sdk_pay_notify.php";
    private final String uid;
    private final JSONObject config;

    public OrderHistory(String uid, JSONObject config) {
        this.uid = uid;
        this.config = config;
    }

    /**
     * Lists the user's orders, all of them or only the paid ones whose goods were not delivered.
     */
    public void load(boolean undelivered, final Callback<List<JSONObject>> callback) {
        // Without page_size in the config, 20 orders are asked for.
        request(uid, config.optInt("page_size", 20), undelivered, callback);
    }

    /**
     * Needs a session user and a recharge config to be present when called; the reply is handled
     * in the HttpClient callback.
     */
    static void request(String uid, int size, boolean undelivered, final Callback<List<JSONObject>> callback) {
        UserModel user = SdkSession.getInstance().getUser();
        HttpClient.create().url(URL)
                .param("ac", "history")
                .param("uid", uid)
                .param("token", user.accessToken)
                .param("game_union", RechargeContext.getInstance().getConfig().gameUnion)
                .param("size", size)
                .param("undelivered", undelivered ? 1 : 0)
                .execute(ApiResponse.class, new Callback<ApiResponse>() {
                    @Override
                    public void onResult(AlResult<ApiResponse> r) {
                        List<JSONObject> orders = new ArrayList<>();
                        // A failed request, a missing result object and a missing orders array all
                        // end in an empty list rather than null, so callers can iterate the data
                        // directly.
                        JSONObject result = r.success() ? r.data().getJson().optJSONObject("result") : null;
                        JSONArray array = null == result ? null : result.optJSONArray("orders");
                        // Entries that are not JSON objects are added as null.
                        for (int i = 0; null != array && i < array.length(); i++) {
                            orders.add(array.optJSONObject(i));
                        }
                        // The list travels with the server result's code, success and message, so
                        // a failure still says why.
                        callback.onResult(new AlResult<>(r, orders));
                    }
                });
    }
}
