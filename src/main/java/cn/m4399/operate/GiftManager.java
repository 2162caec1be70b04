/*
 * Shows gifts only when the login result's recharge switch is on and the recharge manager is
 * ready. It opens the coupon page for the current user in a full-screen web dialog, and sends a
 * gift code to the platform, turning its reply into an operate code.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The game's gifts: they come with payments, shown on the platform's coupon page, and their codes
 * are redeemed by the platform.
 */
class GiftManager {
    private static final String GIFT_URL = "https://m.operate-api.example/openapiv2/gift-code.html";
    private static final GiftManager instance = new GiftManager();

    static GiftManager getInstance() {
        return instance;
    }

    boolean isGiftEnabled() {
        return SdkSession.getInstance().getLoginResult().recharge.enabled;
    }

    boolean hasGifts() {
        return isGiftEnabled() && RechargeManager.getInstance().isReady();
    }

    void jumpToGift(Activity activity, String channel) {
        // The coupon URL from the login result gets the user's state and the channel appended as
        // query parameters, keeping any it already had.
        String url = Uri.parse(SdkSession.getInstance().getLoginResult().coupon.url).buildUpon()
                .appendQueryParameter("state", SdkSession.getInstance().getUser().state)
                .appendQueryParameter("channel", channel).toString();
        new HtmlFullScreenDialog(activity, url, new AbsDialog.Builder()).show();
    }

    void checkGiftCode(String code, String channel, final OpeResultListener listener) {
        HttpClient.create().url(GIFT_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .param("code", code)
                .param("channel", channel)
                .execute(ApiResponse.class, new Callback<ApiResponse>() {
                    @Override
                    public void onResult(AlResult<ApiResponse> r) {
                        // Success needs both a successful request and a reply code of 200; any
                        // other case, including a failed request, reports FAILED, and the reply's
                        // message is passed on either way.
                        listener.onResult(r.success() && r.code() == 200 ? OperateCode.SUCCESS : OperateCode.FAILED, r.message());
                    }
                });
    }
}
