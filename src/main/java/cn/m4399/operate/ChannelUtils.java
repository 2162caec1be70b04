package cn.m4399.operate;

/**
 * The pay channels this SDK can pay through, by the id the pay configuration keys them with:
 * "0" pays from the user's platform balance, the others through the channel's pay page.
 */
final class ChannelUtils {
    static final String BALANCE = "0";
    static final String ALIPAY = "68";
    static final String WECHAT = "69";
    static final String UNIONPAY = "71";

    private ChannelUtils() {
    }

    /**
     * A null id is not valid, since equals() is called on the constants.
     */
    static boolean isValid(String id) {
        return BALANCE.equals(id) || ALIPAY.equals(id) || WECHAT.equals(id) || UNIONPAY.equals(id);
    }
}
