package cn.m4399.operate.recharge;

import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.support.Callback;

/**
 * What the pay pages share: the pay configuration, the user's balance and the order being paid.
 */
public class RechargeContext {
    /**
     * The one context all pay pages share. RechargeManager sets the order on it before it opens
     * them.
     */
    private static final RechargeContext instance = new RechargeContext();

    final CloudPayManager cloudPay = new CloudPayManager();
    private PayOrder order;

    public static RechargeContext getInstance() {
        return instance;
    }

    /**
     * Null until the pay configuration has loaded.
     */
    public PayConfig getConfig() {
        return cloudPay.payConfig;
    }

    public PayOrder currentOrder() {
        return order;
    }

    /**
     * Only RechargeManager sets this, to the same PayOrder it keeps itself, just before the pay
     * pages open.
     */
    void setCurrentOrder(PayOrder order) {
        this.order = order;
    }

    /** No order or no pay configuration: the pay pages have nothing to pay. */
    public boolean isInvalid() {
        return null == order || !cloudPay.isConfigValid();
    }

    public OrderHistory getOrderHistory() {
        return cloudPay.orderHistory;
    }

    public void queryBalance(Callback<Double> callback) {
        cloudPay.getBalance().queryBalance(callback);
    }

    public void clearBalance() {
        cloudPay.getBalance().clear();
    }
}
