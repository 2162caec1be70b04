package cn.m4399.operate.recharge.channel;

import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.recharge.RechargeContext;

/**
 * Makes the configured pay channel of a chmod ready to pay: "0" pays from the user's balance,
 * WeChat with its app installed in the app, the others through their pay page.
 */
class ChmodFactory {
    static final String CHMOD_BALANCE = "0";

    /**
     * @param level the depth of the pay page the channel is made for; every channel here pays
     *              from its first page
     * @return null when the pay configuration has no such channel
     */
    PayChannel create(String chmod, int level) {
        PayConfig config = RechargeContext.getInstance().getConfig();
        // A missing configuration is treated like an unknown chmod.
        PayChannel channel = null == config ? null : config.channel(chmod);
        if (null == channel) {
            return null;
        }
        // The balance channel is checked first. WeChat without its app installed falls through to
        // its pay page.
        if (CHMOD_BALANCE.equals(chmod)) {
            return channel.mode(new BalancePayMode(channel));
        }
        if (WechatMpPayMode.CHMOD_WECHAT.equals(chmod) && channel.isInstalled()) {
            return channel.mode(new WechatMpPayMode(channel));
        }
        return channel.mode(new WebPayMode(channel));
    }
}
