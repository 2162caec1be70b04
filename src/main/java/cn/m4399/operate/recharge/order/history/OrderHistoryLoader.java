/*
 * Hands undelivered paid orders to the game. start requests them for the session user and passes
 * each to the listener as an OrderFinished. For each order the listener accepts, it sends a
 * deliver request to the pay server. stop sets a flag that the loop checks before each order, so
 * orders not yet handed over are skipped.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

import java.util.List;

import org.json.JSONObject;

/**
 * Hands the game the user's paid orders whose goods were not delivered yet; each order the game
 * delivered is marked delivered with the pay server.
 */
public class OrderHistoryLoader {
    private final SingleGame.OnDeliveringGoodsListener listener;
    /**
     * Volatile, so a stop made from another thread is seen by the loop in the callback.
     */
    private volatile boolean stopped;

    public OrderHistoryLoader(SingleGame.OnDeliveringGoodsListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Cleared so that a loader stopped earlier can be started again.
        stopped = false;
        final String uid = SdkSession.getInstance().getUser().uid;
        // Passes a size of 0 and asks only for undelivered orders; the uid is captured now, so
        // every deliver report names the same user.
        OrderHistory.request(uid, 0, true, new Callback<List<JSONObject>>() {
            @Override
            public void onResult(AlResult<List<JSONObject>> r) {
                for (JSONObject order : r.data()) {
                    if (stopped) {
                        return;
                    }
                    OrderFinished finished = new OrderFinished(order.optString("porder"),
                            order.optString("mark"), order.optInt("money"));
                    // Only orders for which the listener returns true are reported as delivered.
                    if (listener.onDelivering(finished)) {
                        delivered(uid, finished.getOrderId());
                    }
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    private static void delivered(String uid, String orderId) {
        HttpClient.create().url(OrderHistory.URL)
                .param("ac", "deliver")
                .param("uid", uid)
                .param("token", SdkSession.getInstance().getUser().accessToken)
                .param("porder", orderId)
                .execute(ApiResponse.class, new Callback<ApiResponse>() {
                    // The deliver reply is ignored; a failed report is not retried here.
                    @Override
                    public void onResult(AlResult<ApiResponse> r) {
                    }
                });
    }
}
