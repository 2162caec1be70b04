/*
 * Keeps the payment config and the per-user order history, history loader, balance and coupons.
 * Loading runs in two requests: fetchPayConfig sends the device info to the config endpoint, and
 * PayConfigCallback passes a successful result to verifyPayConfig, which fetches pay settings for
 * the game union and applies them. ConfigResultCallback then records the device string and calls
 * onConfigLoaded, which subscribes to SdkSession and binds the current user. After that, update
 * follows logins, logouts and user switches, and checkGameChanged drops the config when the device
 * info names another GAME_KEY.
 */
package cn.m4399.operate.recharge;

import android.text.TextUtils;

import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayConfigParser;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.coupon.CouponProvider;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.OrderHistoryLoader;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the configs of payment.
 */
class CloudPayManager implements Observer
{
    /**
     * Null until a verified config loads, and set back to null by checkGameChanged; update ignores
     * user events while it is null.
     */
    PayConfig payConfig;
    OrderHistory orderHistory;
    /**
     * Device JSON that went with the last verified config; checkGameChanged compares its GAME_KEY
     * with the new one.
     */
    String             device;
    private String currentUid;
    private final BalanceManager balance = new BalanceManager();
    private final CouponProvider coupons = new CouponProvider();
    private static final String CONFIG_URL = "https://m.operate-api.example/openapiv2/conf.html";
    private static final String PAY_CONFIG_URL = "https://pay.operate-pay.example/sdk_pay_notify.php?ac=payconfig";
    OrderHistoryLoader historyLoader;
    private SingleGame.OnDeliveringGoodsListener deliveringListener;

    public CloudPayManager()
    {
    }

    /**
     * Clears only the user binding and balance; payConfig and device stay, so the next user event
     * sees a null currentUid and binds the user that logged in.
     */
    private void reset()
    {
        currentUid = null;
        orderHistory = null;
        if (null != historyLoader) {
            historyLoader.stop();
            historyLoader = null;
        }
        balance.clear();
    }

    // Verifies the fetched config before handing it to the callback.
    class PayConfigCallback implements Callback<PayConfig>
    {
        CloudPayManager owner;
        final String deviceInfo;
        final Callback callback;

        PayConfigCallback(CloudPayManager owner, String deviceInfo, Callback callback) {
            this.owner = owner;
            this.deviceInfo = deviceInfo;
            this.callback = callback;
        }

        @Override
        public void onResult(AlResult<PayConfig> r)
        {
            // Only a successful first fetch goes on to the second request; a failure reaches the
            // caller unchanged.
            if (r.success()) {
                owner.verifyPayConfig(r.data(), new ConfigResultCallback(this));
            } else {
                callback.onResult(r);
            }
        }

        // Keeps the device info and the config once the pay config is verified.
        class ConfigResultCallback implements Callback<PayConfig> {
            final PayConfigCallback outer;

            ConfigResultCallback(PayConfigCallback outer) {
                this.outer = outer;
            }

            @Override
            public void onResult(AlResult<PayConfig> r) {
                // The device string is stored only after both requests succeed; the caller is
                // notified whether or not they did.
                if (r.success()) {
                    outer.owner.device = outer.deviceInfo;
                    outer.owner.onConfigLoaded(r);
                }
                outer.callback.onResult(r);
            }
        }
    }

    void fetchPayConfig(final Callback<PayConfig> callback)
    {
        Map<String, String> params = new HashMap<>();
        String deviceInfo = SdkSession.getInstance().getDeviceInfo();
        params.put("device", deviceInfo);
        params.put("func", "pay");
        HttpClient.create().url(CONFIG_URL).params(params).execute(PayConfig.class, new PayConfigCallback(this, deviceInfo, callback));
    }

    /**
     * The result is discarded, but a successful load still stores the config and binds the user
     * through onConfigLoaded.
     */
    void refreshConfig()
    {
        fetchPayConfig(new Callback<PayConfig>()
        {
            @Override
            public void onResult(AlResult<PayConfig> r)
            {
            }
        });
    }

    BalanceManager getBalance()
    {
        return balance;
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // With the config dropped (another game), the user is bound when it loads again.
        if (!(arg instanceof UserModel) || null == payConfig) {
            return;
        }

        UserModel user = (UserModel) arg;
        if (null == currentUid) {
            // User logins, bind new user
            bindUser(user.uid);
        } else {
            if (TextUtils.isEmpty(user.uid)) {
                // User logout
                reset();
            } else if (!TextUtils.equals(user.uid, currentUid)) {
                // User changes
                switchUser(user.uid);
            }
        }
    }

    void loadPayConfig(final Callback<PayConfig> callback)
    {
        fetchPayConfig(callback);
    }

    /**
     * Subscribing here means user changes are only followed once a config exists; a user already
     * logged in is bound at once.
     */
    private void onConfigLoaded(AlResult<PayConfig> r)
    {
        payConfig = r.data();
        SdkSession.getInstance().addObserver(this);

        UserModel user = SdkSession.getInstance().getUser();
        if (user.isValid()) {
            bindUser(user.uid);
        }
    }

    /**
     * Each bind makes a new OrderHistory for the uid and restarts the loader, but only when a
     * delivering listener is set; clearing the balance stops the previous user's cached amount
     * from being reported.
     */
    void bindUser(String uid)
    {
        currentUid = uid;
        orderHistory = new OrderHistory(uid, payConfig.historyConfig);

        // Set order history loader, in place of one that runs already.
        if (null != deliveringListener) {
            if (null != historyLoader) {
                historyLoader.stop();
            }
            historyLoader = new OrderHistoryLoader(deliveringListener);
            historyLoader.start();
        }

        balance.clear();
    }

    /**
     * Asks for pay settings by game union and SDK version and merges them into the same config
     * object through apply, so the caller gets the fetched config back with an OK code.
     */
    private void verifyPayConfig(final PayConfig config, final Callback<PayConfig> callback)
    {
        HttpClient.create().url(PAY_CONFIG_URL)
                  .param("game_union", config.gameUnion)
                  .param("sdk_version", SdkSession.getSdkVersion())
                  .execute(PayConfigParser.class, new Callback<PayConfigParser>()
                  {
                      @Override
                      public void onResult(AlResult<PayConfigParser> r)
                      {
                          if (r.success()) {
                              config.apply(r.data());
                              callback.onResult(new AlResult<>(AlResult.OK, config));
                          } else
                              callback.onResult(new AlResult<PayConfig>(r));
                      }
                  });
    }

    void setDeliveringListener(SingleGame.OnDeliveringGoodsListener listener)
    {
        // The listener is only used when a loader is next created in bindUser or switchUser; a
        // loader that is already running keeps the listener it was built with.
        deliveringListener = listener;

        UserModel user = SdkSession.getInstance().getUser();
        // Binds when no loader runs yet, so the loader is created for a user that was bound
        // while no listener was set; before the config loads, onConfigLoaded binds instead.
        if (null == historyLoader && null != payConfig && user.isValid()) {
            bindUser(user.uid);
        }
    }

    boolean isConfigValid()
    {
        return null != payConfig && !payConfig.isEmpty();
    }

    /**
     * Does the same steps as bindUser and needs payConfig to be loaded, because it reads
     * historyConfig.
     */
    private void switchUser(String uid)
    {
        currentUid = uid;
        orderHistory = new OrderHistory(uid, payConfig.historyConfig);
        if (null != deliveringListener) {
            if (null != historyLoader) {
                historyLoader.stop();
            }
            historyLoader = new OrderHistoryLoader(deliveringListener);
            historyLoader.start();
        }

        balance.clear();
    }

    /**
     * The new device string is compared with the one stored when the last config was verified. If
     * none is stored yet or either string fails to parse, sameGame stays false and the config is
     * dropped. For example, stored GAME_KEY "a" and new "b" clear payConfig and return without
     * touching the user binding.
     */
    void checkGameChanged(String device, String uid)
    {
        boolean sameGame = false;
        try {
            if (this.device != null) {
                JSONObject old = new JSONObject(this.device);
                JSONObject newest = new JSONObject(device);
                // optString gives an empty string for a missing key, so two device strings that
                // both lack GAME_KEY count as the same game.
                sameGame = TextUtils.equals(old.optString("GAME_KEY"), newest.optString("GAME_KEY"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Another game key drops the loaded config.
        if (!sameGame) {
            Logger.info("CloudPay: clear previous pay config");
            payConfig = null;
            return;
        }

        // Another user reloads the pay history.
        if (!TextUtils.equals(uid, currentUid)) {
            Logger.info("CloudPay: clear user pay history");
            switchUser(uid);
        }
    }

    CouponProvider getCouponProvider()
    {
        return coupons;
    }
}
