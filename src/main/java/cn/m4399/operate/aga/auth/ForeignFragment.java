/*
 * Hosts a web page and, through two JavaScript bridges, records whether the page reported a
 * real-name or guardian update. When the fragment is destroyed after such a report, it refreshes
 * the session user and runs the anti-cheat check again. The realNameUpdated flag is shared: it is
 * set by send on the AppBridge object and by finishActivity on the android object, and read only
 * in onDestroy.
 */
package cn.m4399.operate.aga.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.account.LoginResultChecks;
import cn.m4399.operate.aga.anti.CloseDialog;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page fragment with a js bridge for the foreign real-name pages.
 */
public class ForeignFragment extends HtmlFullScreenFragment {

    /**
     * Set from JavaScript bridge calls, which the WebView runs off the main thread, and read in
     * onDestroy; once true, it is never reset.
     */
    private boolean realNameUpdated;

    /**
     * Refreshes the user, then runs the anti-cheat check again. A blocked login only shows a
     * toast. Otherwise the check is marked done, open CloseDialogs are told to close by broadcast,
     * and the login completes when the account is usable.
     */
    private void refreshUserInfo() {
        // The refresh is asynchronous, so everything in this callback runs after onDestroy has
        // returned.
        SdkSession.getInstance().refreshUser(new Callback<UserModel>() {
            @Override
            public void onResult(AlResult<UserModel> refreshed) {
                //刷新用户信息
                if (refreshed.success()) {

                    SdkSession.getInstance().getAntiCheatManager().check(refreshed.data(),
                            false,
                            true,
                            new Callback<LoginResult>() {
                                @Override
                                public void onResult(AlResult<LoginResult> result) {
                                    if (LoginResultChecks.isLoginBlocked(result)) {
                                        //被锁
                                        ActivityUtils.showToast(result.message());
                                    } else {
                                        SdkSession.getInstance().getAntiCheatManager().onChecked();
                                        //发送广播给消息
                                        Intent intent = new Intent(CloseDialog.ACTION_CLOSE);
                                        // By the time this callback runs, the fragment may be
                                        // detached, and then no close broadcast is sent.
                                        if (getActivity() != null) {
                                            getActivity().sendBroadcast(intent);
                                        }

                                        // The check is marked done and the broadcast is sent even
                                        // when the account is not usable; only completeLogin
                                        // depends on usability.
                                        if (LoginResultChecks.isAccountUsable(result)) {
                                            LoginResultChecks.completeLogin();
                                        }
                                    }
                                }
                            });

                } else {
                    //没有成功刷新需要提示用户
                    ActivityUtils.showToast(refreshed.message());
                }
            }
        });

        // Runs right after the refresh request is issued, without waiting for its result, and
        // always reports AlResult.OK.
        if (SdkSession.getInstance().getCloseWindowsCallback() != null) {
            SdkSession.getInstance().getCloseWindowsCallback().onResult(AlResult.OK);
        }
    }

    @Override
    public void onDestroy() {
        // If no update was reported, destruction triggers no refresh and no close callback.
        if (realNameUpdated) {
            refreshUserInfo();
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered before super.onViewCreated runs. Pages see this helper as "android" and the
        // fragment itself as "AppBridge", which exposes send.
        webView.addJsInterface(new ForeignJsInterface(), "android");
        webView.addJsInterface(this, "AppBridge");
        super.onViewCreated(view, savedInstanceState);
    }

    @JavascriptInterface
    public void send(String params) {
        try {
            // Malformed JSON is printed and ignored, leaving the flag unchanged. A missing name
            // becomes "", which matches none of the three events. For example,
            // {"name":"sec:realname/updated"} sets the flag.
            JSONObject result = new JSONObject(params);
            String name = result.optString("name", "");
            if ("sec:abroad/realname/success".equals(name)
                    || "sec:guardian/updated".equals(name)
                    || "sec:realname/updated".equals(name)) {
                realNameUpdated = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ForeignJsInterface {

        @JavascriptInterface
        public String device() {
            // Hands the session's device info string to the page.
            return SdkSession.getInstance().getDeviceInfo();
        }

        @JavascriptInterface
        public void finishActivity(final String params) {
            // The page's params are ignored; the flag is set before close so that the refresh runs
            // when this fragment is destroyed.
            realNameUpdated = true;
            ForeignFragment.this.close();
        }
    }
}
