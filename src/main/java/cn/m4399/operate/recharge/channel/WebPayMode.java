/*
 * Pays on a web page: after the order is placed, the server's "pay_url" opens in PayPage, and the
 * way the user leaves that page sets the shared status. Reaching RETURN_URL, or coming back
 * through resume, sets status 2 and reports success so the order can be confirmed. Cancelling sets
 * status 1 and reports failure. The page field holds the open page so payView can hand it out, and
 * each of those exits clears it.
 */
package cn.m4399.operate.recharge.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.PayView;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.component.webview.WebInterceptor;

import org.json.JSONObject;

/**
 * A channel that pays on its pay page: the pay server places the order and gives the page, which
 * goes to RETURN_URL once the user paid there.
 */
class WebPayMode extends PayMode {
    /**
     * Sent with every order by PayMode.placeOrder; the page loading it marks the payment as done
     * on the page.
     */
    static final String RETURN_URL = "https://pay.operate-pay.example/sdk_pay_return.php";
    private PayPage page;

    WebPayMode(PayChannel channel) {
        super(channel);
    }

    @Override
    public PayView payView() {
        return page;
    }

    @Override
    public void pay(final AbsActivity activity, ViewGroup container, final PayOrder order,
                    final Callback<PayStatus> callback) {
        placeOrder(activity, "order", order, new Callback<ApiResponse>() {
            @Override
            public void onResult(AlResult<ApiResponse> r) {
                // When placed returns null it has already reported the failure to the callback.
                JSONObject result = placed(r, order, callback);
                if (null == result) {
                    return;
                }
                // The page keeps the callback so it can report whichever way it is left.
                page = new PayPage(activity, result.optString("pay_url"), callback);
                page.show();
            }
        });
    }

    /**
     * The channel's pay page. Leaving it by RETURN_URL means the user paid there, which the
     * inquiry is to confirm; leaving it by back or close cancels the payment.
     */
    class PayPage extends HtmlDialog implements PayView {
        private final Callback<PayStatus> callback;

        PayPage(Activity activity, String url, Callback<PayStatus> callback) {
            super(activity, url, 0, new AbsDialog.Builder().title(channel.shortName));
            this.callback = callback;
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cleared so that payView no longer hands out a closed page.
                    page = null;
                    PayStatus status = RechargeManager.getInstance().getStatus().setCode(1)
                            .setDetails(ResUtils.stringId("m4399_pay_status_cancelled_details"));
                    // A cancel reports code 1 as a failure, with the status's details as the
                    // message.
                    PayPage.this.callback.onResult(new AlResult<>(1, false, status.details, status));
                }
            });
        }

        @Override
        protected void setupViews() {
            super.setupViews();
            // Only a layout with a navigation bar gets this return action. It calls cancel, so the
            // cancel listener reports the payment as cancelled, just as the back key does.
            if (findViewById(ResUtils.id("m4399_navigation_bar")) != null) {
                new NavigationBar(getWindow().getDecorView()).setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        }

        @Override
        protected WebInterceptor[] interceptors() {
            return new WebInterceptor[]{new WebInterceptor() {
                @Override
                public boolean shouldIntercept(String url) {
                    // A prefix match, so the redirect can carry a query string such as "message".
                    return url.startsWith(RETURN_URL);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Uses dismiss rather than cancel, so the cancel listener does not also report
                    // a cancelled payment.
                    dismiss();
                    // The "message" query parameter, or null when the URL has none, becomes the
                    // status details.
                    toInquiry(Uri.parse(url).getQueryParameter("message"), callback);
                    return true;
                }
            }};
        }

        /**
         * The page handed the user to the channel's app (which paused the pay pages and closed the
         * page); back from it, the order is to be confirmed.
         */
        @Override
        public void resume(Activity activity, Callback<PayStatus> callback) {
            // No message here, so the status details end up null.
            toInquiry(null, callback);
        }

        private void toInquiry(String message, Callback<PayStatus> callback) {
            page = null;
            PayStatus status = RechargeManager.getInstance().getStatus().setCode(2).setDetails(message);
            // Code 0 with success sends the caller on to the inquiry, while the shared status says
            // 2 until the order is confirmed.
            callback.onResult(new AlResult<>(0, true, message, status));
        }
    }
}
