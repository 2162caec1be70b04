/*
 * Shows the order history page. After setting up the navigation bar, it asks the recharge
 * context's OrderHistory for all orders. When they arrive, it adds one text line per order to the
 * list and shows the empty label when there are none.
 */
package cn.m4399.operate.recharge.order.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.Navigation;

import java.util.List;

import org.json.JSONObject;

/**
 * The user's orders of the game, one line each: commodity, amount and how the order stands.
 */
public class HistoryFragment extends OperateFragment {
    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_pay_history_fragment");
    }

    @Override
    protected void initView() {
        new Navigation(rootView).setTitle(ResUtils.stringId("m4399_pay_history_title"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
        final LinearLayout list = (LinearLayout) findView(ResUtils.id("m4399_pay_history_list"));
        final TextView empty = (TextView) findView(ResUtils.id("m4399_pay_history_empty"));
        OrderHistory history = RechargeContext.getInstance().getOrderHistory();
        // With no history object, the page keeps only its title bar and loads nothing.
        if (null == history) {
            return;
        }
        history.load(false, new Callback<List<JSONObject>>() {
            @Override
            public void onResult(AlResult<List<JSONObject>> r) {
                // The answer arrives asynchronously; if the fragment has left its activity by
                // then, the views are left untouched.
                if (null == getActivity()) {
                    return;
                }
                // On success the label holds the normal empty text; on failure it holds the
                // result's message. That message is visible, because a failed load yields an empty
                // list.
                empty.setText(r.success() ? ResUtils.getString(ResUtils.stringId("m4399_pay_history_empty")) : r.message());
                empty.setVisibility(r.data().isEmpty() ? View.VISIBLE : View.GONE);
                for (JSONObject order : r.data()) {
                    TextView line = new TextView(getActivity());
                    line.setText(ResUtils.getString(ResUtils.stringId("m4399_pay_history_line"),
                            order.optString("subject"), order.optInt("money"),
                            ResUtils.getString(new PayStatus(order.optInt("status")).historyStatus)));
                    list.addView(line);
                }
            }
        });
    }
}
