package cn.m4399.operate.recharge.inquire;

import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;

/**
 * Confirms with the pay server that the order was paid, for as long as its channel's inquiry
 * lasts, then shows its status.
 */
public class InquiryFragment extends OperateFragment {
    private PayOrder order;

    @Override
    protected boolean initData() {
        // The order is taken once, here; initView inquires about this one even if the current
        // order changes later.
        order = RechargeContext.getInstance().currentOrder();
        // False when there is no current order: there is nothing to confirm.
        return null != order;
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_pay_inquiry_fragment");
    }

    @Override
    protected void initView() {
        // The pay config is not checked for null here, unlike HotlineHelper.getHotline().
        PayChannel channel = RechargeContext.getInstance().getConfig().channel(order.chmod());
        // An unknown channel still gets one inquiry; OrderInquirer also raises counts below 1 to
        // 1.
        int times = null == channel ? 1 : channel.inquiryDuration;
        new OrderInquirer(times, order.getOrderId(), new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> r) {
                // The result is handed to RechargeManager before the status page is started.
                RechargeManager.getInstance().applyResult(r);
                startFragment(new PayStatusFragment(), false);
            }
        }).start();
    }

    @Override
    public boolean onBackPressed() {
        // The order is being confirmed: the user waits for its status.
        return true;
    }
}
