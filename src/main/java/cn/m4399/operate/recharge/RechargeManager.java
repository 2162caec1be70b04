package cn.m4399.operate.recharge;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.UnionInfo;
import cn.m4399.operate.coupon.CouponManager;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.recharge.channel.ChannelFragment;
import cn.m4399.operate.recharge.coupon.CouponProvider;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

import java.util.Map;

/**
 * The game's payments: the pay configuration, loaded once init enables recharge, and the order
 * being paid, from the game's call to the pay pages and back to the game's listener.
 */
public class RechargeManager {
    /**
     * The single instance holds the order being paid, so only one order at a time can be reported
     * back to the game.
     */
    private static final RechargeManager instance = new RechargeManager();

    private PayOrder order;
    private PayStatus status;
    private OperateCenter.OnRechargeFinishedListener finishedListener;
    private final OnOrderPaidListener paidListener = new OnOrderPaidListener() {
        @Override
        public void onSuccess(RechargeOrder order) {
            // The game's delivering listener gets the goods of the paid order.
            CloudPayManager cloudPay = RechargeContext.getInstance().cloudPay;
            // The history loader may not exist yet, for example before a delivering listener is
            // set.
            if (null != cloudPay.historyLoader) {
                cloudPay.historyLoader.start();
            }
        }
    };

    public static RechargeManager getInstance() {
        return instance;
    }

    /**
     * Loads the game's pay configuration, which payments need.
     */
    public void show() {
        // Failure is only logged. recharge() tries to load the configuration again when it is not
        // valid.
        RechargeContext.getInstance().cloudPay.loadPayConfig(new Callback<PayConfig>() {
            @Override
            public void onResult(AlResult<PayConfig> r) {
                if (!r.success()) {
                    Logger.warn("Load pay config failed: %s", r.message());
                }
            }
        });
    }

    /**
     * The game's pay union, once the pay configuration is loaded.
     */
    public UnionInfo getUnionInfo() {
        PayConfig config = RechargeContext.getInstance().getConfig();
        // Null until the configuration has loaded, and also when it has no game union.
        return config == null || config.gameUnion == null ? null : new UnionInfo(config.gameUnion);
    }

    public boolean isReady() {
        return RechargeContext.getInstance().cloudPay.isConfigValid();
    }

    /**
     * Pays the order on the pay pages; the listener hears whether it was paid.
     */
    public void recharge(final Activity activity, final Order order,
                         final OperateCenter.OnRechargeFinishedListener listener) {
        final CloudPayManager cloudPay = RechargeContext.getInstance().cloudPay;
        // A valid configuration is used as it is. Otherwise it is loaded first, and the order goes
        // on only if the loaded configuration is valid.
        if (cloudPay.isConfigValid()) {
            simulate(activity, order, listener);
            return;
        }
        cloudPay.loadPayConfig(new Callback<PayConfig>() {
            @Override
            public void onResult(AlResult<PayConfig> r) {
                if (cloudPay.isConfigValid()) {
                    simulate(activity, order, listener);
                } else if (r.success()) {
                    tell(listener, false, OperateCode.FAILED, ResUtils.getString(ResUtils.stringId("m4399_pay_no_channel")));
                } else {
                    tell(listener, false, r.code(), r.message());
                }
            }
        });
    }

    /**
     * Pays an order that a game in the cloud hands on: its "device" and "uid" tell the game and
     * user it is for, "pay_money", "mark" and "subject" the order.
     */
    public void recharge(Activity activity, Map<String, String> payment,
                         final OperateCenter.OnRechargeFinishedListener listener) {
        // An empty "device" or "uid" falls back to this session's device and user.
        String device = payment.get("device");
        RechargeContext.getInstance().cloudPay.checkGameChanged(
                TextUtils.isEmpty(device) ? SdkSession.getInstance().getDeviceInfo() : device,
                TextUtils.isEmpty(payment.get("uid")) ? SdkSession.getInstance().getUser().uid : payment.get("uid"));
        int money;
        try {
            // A missing "pay_money" becomes the text "null", which fails to parse like any other
            // bad amount, so the listener hears FAILED and no order is made.
            money = Integer.parseInt(String.valueOf(payment.get("pay_money")));
        } catch (NumberFormatException e) {
            tell(listener, false, OperateCode.FAILED, "Bad pay_money: " + payment.get("pay_money"));
            return;
        }
        String subject = payment.get("subject");
        // A missing subject becomes an empty commodity name.
        recharge(activity, new Order(money, payment.get("mark")).commodity(subject == null ? "" : subject), listener);
    }

    private void simulate(final Activity activity, final Order order,
                          final OperateCenter.OnRechargeFinishedListener listener) {
        new PaySimulator().requestPaySimulation(order, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> r) {
                // A reply that failed, or that succeeded with a non-zero code, ends the order
                // here. The listener gets that reply's own success flag and code.
                if (!r.success() || r.code() != 0) {
                    tell(listener, r.success(), r.code(), r.message());
                    return;
                }
                // The channel that is picked first must accept this amount. Without one, the pay
                // pages never open.
                PayChannel channel = RechargeContext.getInstance().getConfig().channelFor(order.money());
                if (null == channel) {
                    tell(listener, false, OperateCode.FAILED, ResUtils.getString(ResUtils.stringId("m4399_pay_no_channel")));
                    return;
                }
                // Order, status and listener are all set before the pay pages launch, because
                // their finish() reads them. The status starts as cancelled (1), so closing the
                // pages without paying reports a cancellation.
                RechargeManager.this.order = new PayOrder(order, channel.id);
                status = new PayStatus(1).setDetails(ResUtils.stringId("m4399_pay_status_cancelled_details"));
                finishedListener = listener;
                RechargeContext.getInstance().setCurrentOrder(RechargeManager.this.order);
                AbsActivity.launch(activity, RechargeActivity.class).fragment(ChannelFragment.class).start();
            }
        });
    }

    /**
     * A null listener is allowed; the outcome is then dropped.
     */
    private static void tell(OperateCenter.OnRechargeFinishedListener listener, boolean success, int code,
                               String message) {
        if (null != listener) {
            listener.onRechargeFinished(success, code, message);
        }
    }

    /**
     * The pay pages are closed: the game hears the order's status, once. Only a paid order
     * (status 0) is a success.
     */
    public void finish() {
        // The listener is taken and cleared first, so the game hears each order once. status is
        // never null here, because simulate() sets it together with the listener.
        OperateCenter.OnRechargeFinishedListener listener = finishedListener;
        finishedListener = null;
        if (null != listener) {
            // The details are reported, or the subject when the details are empty.
            tell(listener, status.code == 0, status.code, TextUtils.isEmpty(status.details) ? status.subject : status.details);
        }
    }

    /**
     * Takes what the pay server said of the order into its status; a paid order is recorded and
     * earns its coupon.
     */
    public void applyResult(AlResult<Void> r) {
        // Needs an order opened by simulate(), because status and order are null before that. The
        // code and message are recorded even when the payment failed.
        status.setCode(r.code()).setDetails(r.message());
        if (r.success()) {
            // Only on success: first the record, then the coupon, then the paid listener, which
            // starts the history loader.
            RechargeRecords.add(order.getRecordKey());
            getCouponManager().onOrderPaid(order);
            getListener().onSuccess(order);
        }
    }

    public PayStatus getStatus() {
        return status;
    }

    public RechargeOrder getOrder() {
        return order;
    }

    public CouponProvider getCouponLoader() {
        return RechargeContext.getInstance().cloudPay.getCouponProvider();
    }

    public CouponManager getCouponManager() {
        return SdkSession.getInstance().getCouponManager();
    }

    public OnOrderPaidListener getListener() {
        return paidListener;
    }

    /**
     * Hands the listener on once the pay configuration, which the user's order history needs, is
     * loaded.
     */
    public void setDeliveringGoodsListener(final SingleGame.OnDeliveringGoodsListener listener) {
        final CloudPayManager cloudPay = RechargeContext.getInstance().cloudPay;
        // The configuration only has to exist here, not be valid. If it is still missing after
        // loading, the listener is dropped.
        if (null != cloudPay.payConfig) {
            cloudPay.setDeliveringListener(listener);
            return;
        }
        cloudPay.loadPayConfig(new Callback<PayConfig>() {
            @Override
            public void onResult(AlResult<PayConfig> r) {
                if (null != cloudPay.payConfig) {
                    cloudPay.setDeliveringListener(listener);
                }
            }
        });
    }

    /**
     * Hears of each order paid on the pay pages.
     */
    public interface OnOrderPaidListener {
        void onSuccess(RechargeOrder order);
    }
}
