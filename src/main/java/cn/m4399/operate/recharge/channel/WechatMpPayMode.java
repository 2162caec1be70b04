/*
 * Pays through an app's mini program. After the order is placed, the server's "mp_url" is opened
 * in the app named by WECHAT_PACKAGE and the pay pages move to WechatMpFragment. Only failures
 * reach the callback here. On success the shared status is set to 2 with a tip, and the fragment
 * takes over from there.
 */
package cn.m4399.operate.recharge.channel;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.WechatMpFragment;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

import org.json.JSONObject;

/**
 * WeChat with its app installed: the order is paid in WeChat's mini program, and the status page
 * confirms it each time the user comes back.
 */
class WechatMpPayMode extends PayMode {
    /**
     * ChmodFactory picks this mode for this chmod only when the channel's app is installed.
     */
    static final String CHMOD_WECHAT = "69";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    WechatMpPayMode(PayChannel channel) {
        super(channel);
    }

    @Override
    public void pay(final AbsActivity activity, ViewGroup container, final PayOrder order,
                    final Callback<PayStatus> callback) {
        placeOrder(activity, "order", order, new Callback<ApiResponse>() {
            @Override
            public void onResult(AlResult<ApiResponse> r) {
                JSONObject result = placed(r, order, callback);
                if (null == result) {
                    return;
                }
                PayStatus status = RechargeManager.getInstance().getStatus();
                // setPackage limits the link to that one app, so no other handler can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("mp_url")))
                        .setPackage(WECHAT_PACKAGE);
                // If no activity starts, the order fails with status 3 and the callback hears it,
                // and the pay pages stay where they are.
                if (!ActivityUtils.startActivity(intent)) {
                    status.setCode(3).setDetails(ResUtils.stringId("m4399_pay_wechat_unavailable"));
                    callback.onResult(new AlResult<>(3, false, status.details, status));
                    return;
                }
                status.setCode(2).setTip(ResUtils.stringId("m4399_pay_wechat_tip"));
                activity.startFragment(new WechatMpFragment(), false);
            }
        });
    }
}
