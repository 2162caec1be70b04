package cn.m4399.operate.recharge.channel;

/**
 * Hears that the user chose another pay channel (chmod) for the order.
 */
public interface OnChmodChangedListener {
    /**
     * Called only when the user picks a channel other than the order's current one.
     */
    void onChmodChanged(String chmod);
}
