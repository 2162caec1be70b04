package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.recharge.RechargeManager;

/**
 * SDK interface for single games.
 */
public class SingleGame {
    /**
     * SDK version.
     */
    public static String getVersion() {
        return OperateCenter.getVersion();
    }

    public static void init(final Activity context,
                            OperateConfig operateConfig,
                            final OpeInitedListener listener) {
        // Stores the config before init, since OperateCenter.init reads it. The callback drops the
        // inited flag and the user.
        OperateCenter.getInstance().setConfig(operateConfig);
        OperateCenter.getInstance().init(context, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean inited, User user) {
                listener.onInitFinished();
            }
        });
    }

    /**
     * Check if there is a new version.
     *
     * @param upgradeFlowListener Progress callback
     */
    public static void doCheck(Activity context,
                               final UpgradeProgress<UpgradeInfo> upgradeFlowListener) {
        // Static shortcuts to the same OperateFacade upgrade calls used by OperateCenter.
        OperateFacade.checkUpgrade(context, upgradeFlowListener);
    }

    /**
     * Download APK file method.
     *
     * @param upgradeInfo the check result object.
     * @param callback    Upgraded process callback.
     */
    public static void doDownload(final UpgradeInfo upgradeInfo,
                                  final UpgradeProgress<Void> callback) {
        OperateFacade.downloadUpgrade(upgradeInfo, callback);
    }

    /**
     * To install the downloaded APK file.
     *
     * @param upgradeInfo the check result object.
     * @param callback    Upgrade process callback
     */
    public static void doInstall(final UpgradeInfo upgradeInfo,
                                 final UpgradeProgress<Void> callback) {
        OperateFacade.installUpgrade(upgradeInfo, callback);
    }

    public static void recharge(Activity context, Order order, OperateCenter.OnRechargeFinishedListener l) {
        // Takes the same path as OperateCenter, which goes on to RechargeManager.
        OperateCenter.getInstance().recharge(context, order, l);
    }

    /**
     * Set a callback for delivering goods of finished orders.
     */
    public static void setDeliveringGoodsListener(OnDeliveringGoodsListener l) {
        // The listener is held by the RechargeManager singleton, not by this class.
        RechargeManager.getInstance().setDeliveringGoodsListener(l);
    }

    /**
     * onDelivering should return true only when the goods of the finished order were delivered.
     */
    public interface OnDeliveringGoodsListener {
        /**
         * Callback of delivering goods.
         *
         * @param order order to be delivered
         * @return return whether delivering successfully or not
         */
        boolean onDelivering(OrderFinished order);
    }
}
