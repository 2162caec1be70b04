/*
 * Gives the web page a JavaScript object named "clientNegotiation" whose getClient method reports
 * the client environment as JSON. The JSON holds the platform, device model and OS release, a
 * fixed SDK name, the SDK version, the logged-in app's client id, this app's version name, and a
 * foreign-user support flag. If the JSON cannot be built or the package info lookup fails, the
 * page gets "{}" instead.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AppConfig;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 用于实现与 UC 交互的 JS 接口的逻辑
 */
public class UCFragment extends HtmlFullScreenFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJsInterface(new Negotiation(), "clientNegotiation");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Static, so the JavaScript bridge keeps no reference to the fragment.
     */
    private static class Negotiation {
        @JavascriptInterface
        public String getClient() {
            JSONStringer stringer = new JSONStringer();
            try {
                // The application context is used to read this app's own package info, with no
                // extra flags, for the version name.
                Context app = AppConfig.getContext();
                return stringer.object()
                        .key("platform").value("Android")
                        .key("model").value(Build.MODEL)
                        .key("version").value(Build.VERSION.RELEASE)
                        .key("sdkName").value("op")
                        .key("sdkVersion").value(SdkSession.getSdkVersion())
                        .key("appId")
                        .value(SdkSession.getInstance().getLoginResult().app.clientId)
                        .key("appVersion")
                        .value(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                        .key("supportForeignUser").value(true).endObject()
                        .toString();
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Reached only after an exception, because a successful build returns from inside the
            // try block.
            return "{}";
        }
    }
}
