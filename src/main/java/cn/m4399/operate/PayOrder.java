package cn.m4399.operate;

/**
 * An order on the pay page, with the pay channel (chmod) chosen for it.
 */
public class PayOrder extends RechargeOrder {
    /**
     * Changes when the user picks another channel for the same order.
     */
    private String chmod;

    public PayOrder(Order order, String chmod) {
        super(order);
        this.chmod = chmod;
    }

    public String chmod() {
        return chmod;
    }

    public void chmod(String chmod) {
        this.chmod = chmod;
    }
}
