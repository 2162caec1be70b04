package cn.m4399.operate;

/**
 * An order the game asks to pay: its amount, the game's own order mark and the commodity's name.
 */
public class Order {
    private final int money;
    private final String mark;
    /**
     * Starts empty; commodity(null) is allowed, and hasCommodity then reports false.
     */
    private String commodity = "";

    public Order(int money, String mark) {
        this.money = money;
        this.mark = mark;
    }

    public Order commodity(String commodity) {
        this.commodity = commodity;
        return this;
    }

    public int money() {
        return money;
    }

    public String mark() {
        return mark;
    }

    public String commodity() {
        return commodity;
    }

    /**
     * False for both null and an empty name.
     */
    public boolean hasCommodity() {
        return commodity != null && !commodity.isEmpty();
    }

    /**
     * Whether the user may pay more than the amount (OperateCenter.setSupportExcess).
     */
    public boolean supportExcess() {
        OperateConfig config = OperateCenter.getInstance().getConfig();
        return config != null && config.isSupportExcess();
    }

    @Override
    public String toString() {
        return "Order{money=" + money + ", mark='" + mark + "', commodity='" + commodity + "'}";
    }
}
