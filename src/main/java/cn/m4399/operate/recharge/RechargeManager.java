package cn.m4399.operate.recharge;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's payments: the pay configuration, loaded once init enables recharge, and the orders.
 */
public class RechargeManager {
    private static final String CONFIG_URL = "https://m.operate-api.example/openapiv2/conf.html";
    private static final String PAY_URL = "https://m.operate-api.example/openapiv2/pay-index.html";
    private static final RechargeManager instance = new RechargeManager();

    private String gameUnion;
    private SingleGame.OnDeliveringGoodsListener deliveringListener;

    public static RechargeManager getInstance() {
        return instance;
    }

    /**
     * Loads the game's pay configuration, which payments need.
     */
    public void show() {
        HttpClient.create().url(CONFIG_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("func", "pay")
                .execute(PayResponse.class, new Callback<PayResponse>() {
                    @Override
                    public void onResult(AlResult<PayResponse> r) {
                        if (r.success()) {
                            gameUnion = r.data().json.optString("game_union");
                        } else {
                            Logger.warn("Load pay config failed: %s", r.message());
                        }
                    }
                });
    }

    public boolean isReady() {
        return gameUnion != null;
    }

    public void recharge(Activity activity, Order order, OperateCenter.OnRechargeFinishedListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("pay_money", String.valueOf(order.money()));
        params.put("mark", order.mark());
        params.put("subject", order.commodity());
        recharge(activity, params, listener);
    }

    /**
     * Places the order with the platform; the listener hears whether it was paid.
     */
    public void recharge(Activity activity, Map<String, String> payment,
                         final OperateCenter.OnRechargeFinishedListener listener) {
        HttpClient.create().url(PAY_URL)
                .params(payment)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .param("game_union", gameUnion)
                .execute(PayResponse.class, new Callback<PayResponse>() {
                    @Override
                    public void onResult(AlResult<PayResponse> r) {
                        if (listener != null) {
                            listener.onRechargeFinished(r.success(), r.code(), r.message());
                        }
                    }
                });
    }

    public void setDeliveringGoodsListener(SingleGame.OnDeliveringGoodsListener listener) {
        deliveringListener = listener;
    }

    public SingleGame.OnDeliveringGoodsListener getDeliveringGoodsListener() {
        return deliveringListener;
    }

    static class PayResponse implements JsonResponse {
        JSONObject json;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            this.json = json;
        }
    }
}
