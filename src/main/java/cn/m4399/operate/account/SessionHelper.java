/*
 * Logs users out. clearUser ends one given user's server session, clears coupons and can also log
 * out the stored account. logout ends the current session fully: the server call, account logout,
 * init reset, anti-cheat reset, the global listener and the intercept dialog. Server responses are
 * ignored in both.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.SimpleResponse;
import cn.m4399.operate.User;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.RawResponse;

import java.util.HashMap;
import java.util.Map;

class SessionHelper {
    private static final String logoutUrl =
            "https://api.operate.example/openapiv2/oauth-out.html";

    /**
     * Used for users that may not be the session user, such as the one replaced by a switch. An
     * invalid user skips the server call, but coupons are still cleared.
     */
    static void clearUser(UserModel model, boolean cleanAccountPassword) {
        if (model.isValid()) {
            notifyServerLogout(model);
        }

        SdkSession.getInstance().getCouponManager().clear();

        if (cleanAccountPassword) {
            AccountApi.logout();
        }
    }

    /**
     * Only the server request and coupon clearing depend on a valid user; every later step runs
     * even when no one is logged in.
     */
    static void logout(boolean notify) {
        final UserModel user = SdkSession.getInstance().getUser();
        if (user.isValid()) {
            SdkSession.getInstance().getCouponManager().clear();
            Map<String, String> params = new HashMap<>();
            params.put("device", SdkSession.getInstance().getDeviceInfo());
            params.put("state", user.state);

            HttpClient
                    .getInstance()
                    .url(logoutUrl)
                    .params(params)
                    .request(SimpleResponse.class, new Callback<SimpleResponse>() {
                        @Override
                        public void onResult(AlResult<SimpleResponse> r) {
                            // Do nothing.
                        }
                    });
        }

        AccountApi.logout();
        OperateInitializer.finishInit(false, new User());
        SdkSession.getInstance().getAntiCheatManager().reset();

        OperateCenter.getInstance()
                .getOnInitGlobalListener()
                .onUserAccountLogout(notify);

        // Shown after the listener has been told of the logout.
        InterceptDialogHelper.showInterceptDialog(SdkSession.getInstance().getActivity());
    }

    // Tells the server to end the given user's session.
    private static void notifyServerLogout(UserModel user) {
        Map<String, String> params = new HashMap<>();
        // Device info is built from this user's uid instead of the session's current user.
        params.put("device", SdkSession.getInstance().getInfoWithUid(user.uid));
        params.put("state", user.state);
        HttpClient
                .getInstance()
                .url(logoutUrl)
                .params(params)
                .send(new Callback<RawResponse>() {
                    @Override
                    public void onResult(AlResult<RawResponse> r) {
                        // Do nothing.
                    }
                });
    }

}
