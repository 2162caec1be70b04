/*
 * Exposes the signed-in session to the web page in a full-screen web fragment. It registers a
 * JavaScript object named "operateSDK" whose getUser method returns the current user's uid, access
 * token and app client id as a JSON object string.
 */
package cn.m4399.operate.aga.anti;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 用于实现与论坛前端交互的 JS 接口的逻辑。
 */
public class BBSFragment extends HtmlFullScreenFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJsInterface(new BBSJsInterface(), "operateSDK");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Static, so the JavaScript bridge holds no reference to the fragment.
     */
    private static class BBSJsInterface {

        /**
         * 获取当前登录成员的信息
         */
        @JavascriptInterface
        public String getUser() {
            // Stays an empty string when JSON building fails, so the page receives "" instead of
            // an object.
            String accountInfo = "";
            // Read on every call, so the page always gets the session's current user and tokens.
            final UserModel user = SdkSession.getInstance().getUser();
            try {
                accountInfo = new JSONStringer().object()
                        .key("uid").value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId")
                        .value(SdkSession.getInstance().getLoginResult().app.clientId)
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return accountInfo;
        }
    }
}
