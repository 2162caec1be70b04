/*
 * Pays an order from the balance in one request. placeOrder asks the pay server with action
 * "balance", and the answer's "result" sets the order's status at once, with no pay page or
 * inquiry after it. The status goes through RechargeManager.applyResult, which records a paid
 * order, and the callback then gets that shared status.
 */
package cn.m4399.operate.recharge.channel;

import android.view.ViewGroup;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import org.json.JSONObject;

/**
 * Pays from the user's platform balance: the pay server takes the amount from it, or refuses when
 * it is short, and the answer is final.
 */
class BalancePayMode extends PayMode {
    BalancePayMode(PayChannel channel) {
        super(channel);
    }

    @Override
    public void pay(AbsActivity activity, ViewGroup container, final PayOrder order,
                    final Callback<PayStatus> callback) {
        // The dialog stays up until the server answers, whether or not the request succeeded.
        final ProgressDialog progress = ProgressDialog.show(activity, ResUtils.stringId("m4399_pay_paying"));
        placeOrder(activity, "balance", order, new Callback<ApiResponse>() {
            @Override
            public void onResult(AlResult<ApiResponse> r) {
                progress.dismiss();
                JSONObject result = r.success() ? r.data().getJson().optJSONObject("result") : null;
                if (null != result) {
                    order.setOrderId(result.optString("porder"));
                }
                // Cleared on every answer, paid or not.
                RechargeContext.getInstance().clearBalance();
                // Paid only when a result came back with status 0. A missing status defaults to 3,
                // so a result without one fails, as does a failed request.
                boolean paid = null != result && result.optInt("status", 3) == 0;
                RechargeManager.getInstance().applyResult(new AlResult<Void>(paid ? 0 : 3, paid, r.message()));
                // The callback gets the status that applyResult has just set.
                callback.onResult(new AlResult<>(r, RechargeManager.getInstance().getStatus()));
            }
        });
    }
}
