package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * An order being paid: the game's order and, once the pay server placed it, the platform's order
 * id.
 */
public class RechargeOrder {
    private final Order order;
    private final Commodity commodity;
    /**
     * Empty until the pay server has placed the order; setOrderId keeps it non-null.
     */
    private String orderId = "";

    public RechargeOrder(Order order) {
        this.order = order;
        this.commodity = new Commodity(order.commodity());
    }

    public Order getOrder() {
        return order;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        // null is stored as empty, so the coupon query and the record key never hold "null".
        this.orderId = orderId == null ? "" : orderId;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    /** The parameters of the coupon that the paid order earns. */
    public Map<String, String> getCouponQuery() {
        Map<String, String> query = new HashMap<>();
        query.put("porder", orderId);
        query.put("money", String.valueOf(order.money()));
        return query;
    }

    /** The key under which a paid order is recorded. */
    public String getRecordKey() {
        // Order id "P100" gives "P100@" followed by the mark; before the id is set the key starts
        // with "@".
        return orderId + "@" + order.mark();
    }

    public static class Commodity {
        private final String name;

        Commodity(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
