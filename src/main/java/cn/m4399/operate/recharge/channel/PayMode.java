/*
 * Base for each way a channel pays: subclasses implement pay and share the channel page setup, the
 * order request in placeOrder and the failure handling in placed. The channel page is drawn from
 * RechargeContext's current order and pay configuration, so both must be set before setup or
 * confirmText runs. placeOrder sends the user's session and the order to the pay server. An answer
 * carrying "order_check" ends in the limit dialog and closes the activity instead of reaching the
 * callback. Status changes go to RechargeManager's shared PayStatus, which RechargeManager.finish
 * later reports to the game.
 */
package cn.m4399.operate.recharge.channel;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.PayView;
import cn.m4399.operate.aga.anti.AgaDialog;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.post.OrderCheckResult;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.Navigation;
import cn.m4399.operate.support.network.HttpClient;

import org.json.JSONObject;

/**
 * How a pay channel pays: the channel page it is shown on, how it describes the order there, and
 * its pay action.
 */
public abstract class PayMode {
    /**
     * Endpoint of every order request; WebPayMode.RETURN_URL is sent along with each order.
     */
    static final String PAY_URL = "https://pay.operate-pay.example/sdk_pay_notify.php";
    /**
     * The configured channel this mode pays for; its shortName is what the user sees.
     */
    protected final PayChannel channel;

    PayMode(PayChannel channel) {
        this.channel = channel;
    }

    /**
     * None of the subclasses shown here overrides this, so all of them use the same channel page.
     */
    public int layoutId() {
        return ResUtils.layoutId("m4399_pay_channel_fragment");
    }

    /**
     * Needs a current order in RechargeContext; the amount comes from it and the channel name from
     * this mode.
     */
    public String confirmText() {
        return ResUtils.getString(ResUtils.stringId("m4399_pay_confirm"),
                RechargeContext.getInstance().currentOrder().getOrder().money(), channel.shortName);
    }

    /**
     * Null means there is no open pay page to resume. WebPayMode returns its page while one is
     * open.
     */
    public PayView payView() {
        return null;
    }

    /**
     * Describes the order on the channel page: the commodity, the amount, the user's balance and
     * the channels to choose from.
     */
    public void setup(final AbsActivity activity, ViewGroup container, final OnChmodChangedListener listener) {
        // The same PayOrder object the pay pages were opened for, so the chmod changes below are
        // written straight into it.
        final PayOrder order = RechargeContext.getInstance().currentOrder();
        new Navigation(container).setTitle(ResUtils.stringId("m4399_pay_title"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
        ((TextView) container.findViewById(ResUtils.id("m4399_pay_tv_commodity"))).setText(order.getCommodity().getName());
        ((TextView) container.findViewById(ResUtils.id("m4399_pay_tv_money")))
                .setText(ResUtils.getString(ResUtils.stringId("m4399_pay_money"), order.getOrder().money()));
        final TextView balance = container.findViewById(ResUtils.id("m4399_pay_tv_balance"));
        // The text is set whenever the answer arrives, which can be after the page is drawn. A
        // negative balance shows the message rather than an amount.
        RechargeContext.getInstance().queryBalance(new Callback<Double>() {
            @Override
            public void onResult(AlResult<Double> r) {
                balance.setText(r.success() && r.data() >= 0
                        ? ResUtils.getString(ResUtils.stringId("m4399_pay_balance"), r.data()) : r.message());
            }
        });

        RadioGroup group = container.findViewById(ResUtils.id("m4399_pay_channels"));
        // Emptied first so that running setup again on the same container does not list the
        // channels twice.
        group.removeAllViews();
        for (final PayChannel each : RechargeContext.getInstance().getConfig().channels()) {
            RadioButton button = new RadioButton(activity);
            // Each button needs its own id for the RadioGroup to keep only one checked.
            button.setId(View.generateViewId());
            button.setTag(each.id);
            // A channel the platform closed says why and can't be picked.
            button.setText(each.inMtState ? each.shortName + " " + each.inMtMessage : each.shortName);
            // Enabled only when the channel is open and allows this amount. A disabled button is
            // still checked if it is the order's chmod.
            button.setEnabled(!each.inMtState && each.isMoneyAllowed(order.getOrder().money()));
            // Added before setChecked, so the group sees the check and unchecks the other buttons.
            group.addView(button);
            button.setChecked(each.id.equals(order.chmod()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the channel already chosen does nothing; only a real change updates
                    // the order and tells the listener.
                    if (!each.id.equals(order.chmod())) {
                        order.chmod(each.id);
                        listener.onChmodChanged(each.id);
                    }
                }
            });
        }
    }

    /**
     * The placed order's "result", its id set on the order; null when the order was not placed,
     * after the failure is reported to {@code callback}.
     */
    static JSONObject placed(AlResult<ApiResponse> r, PayOrder order, Callback<PayStatus> callback) {
        // A failed request and a success without a "result" object both count as not placed.
        JSONObject result = r.success() ? r.data().getJson().optJSONObject("result") : null;
        if (null == result) {
            // The shared status is marked failed (3) with the server's message before the callback
            // hears it.
            PayStatus status = RechargeManager.getInstance().getStatus().setCode(3).setDetails(r.message());
            callback.onResult(new AlResult<>(r, status));
        } else {
            // Takes the server's "porder" as the order id, or an empty string when that key is
            // absent.
            order.setOrderId(result.optString("porder"));
        }
        return result;
    }

    /**
     * Asks the pay server to place the order with this channel.
     */
    void placeOrder(final AbsActivity activity, String action, PayOrder order, final Callback<ApiResponse> callback) {
        // The current user's uid, access token and state go with each order.
        UserModel user = SdkSession.getInstance().getUser();
        HttpClient.create().url(PAY_URL)
                .param("ac", action)
                .param("uid", user.uid)
                .param("token", user.accessToken)
                .param("state", user.state)
                .param("game_union", RechargeContext.getInstance().getConfig().gameUnion)
                .param("chmod", order.chmod())
                .param("money", order.getOrder().money())
                .param("mark", order.getOrder().mark())
                .param("subject", order.getCommodity().getName())
                .param("return_url", WebPayMode.RETURN_URL)
                .execute(ApiResponse.class, new Callback<ApiResponse>() {
                    @Override
                    public void onResult(final AlResult<ApiResponse> r) {
                        // Without "order_check", the answer, failed or not, goes straight to the
                        // callback.
                        JSONObject check = r.success() ? r.data().getJson().optJSONObject("order_check") : null;
                        if (null == check) {
                            callback.onResult(r);
                            return;
                        }
                        // A minor's order over the pay limit: the window tells the limit, and the
                        // recharge fails with the platform's message once it is closed.
                        final OrderCheckResult limit = OrderCheckResult.from(check);
                        // A one-element array lets the click listener reach the dialog that is
                        // built in the same statement.
                        final AgaDialog[] shown = new AgaDialog[1];
                        shown[0] = new AgaDialog(activity, limit, check.optString("title"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog's link opens limit.detail.
                                AgreementLinkHandler.open(activity, shown[0], limit.detail);
                            }
                        }, null);
                        shown[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The callback is not called on this path. Finishing the activity
                                // closes the pay pages; when the activity is a RechargeActivity,
                                // its finish reports this failed status to the game.
                                RechargeManager.getInstance().getStatus().setCode(3).setDetails(r.message());
                                activity.finish();
                            }
                        });
                        shown[0].show();
                    }
                });
    }

    /**
     * Pays the order; the callback hears how it went, and RechargeManager's status says so.
     */
    public abstract void pay(AbsActivity activity, ViewGroup container, PayOrder order, Callback<PayStatus> callback);
}
