package cn.m4399.operate;

/**
 * A paid order whose goods the game is to deliver (see SingleGame.OnDeliveringGoodsListener).
 */
public class OrderFinished {
    private final String orderId;
    private final String mark;
    private final int money;

    /**
     * Values are fixed once built.
     */
    public OrderFinished(String orderId, String mark, int money) {
        this.orderId = orderId;
        this.mark = mark;
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMark() {
        return mark;
    }

    public int getMoney() {
        return money;
    }
}
