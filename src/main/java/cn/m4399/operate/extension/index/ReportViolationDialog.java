/*
 * Shows a report page in a BaseHtmlCloseDialog under a navigation bar with two tools: a
 * customer-service icon and a return-to-game button. setupViews exposes this dialog to the page,
 * builds the bar, starts loadCustomerConfig and hides the service icon. A successful config reply
 * shows the icon and stores the entry URL and config that the icon's click uses. The page reads
 * its parameters from arg() and calls onCommitSuccess after a report, which broadcasts the shared
 * close request.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.NavigationBar;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportViolationDialog extends BaseHtmlCloseDialog {
    /**
     * Configuration endpoint, queried with func "customer".
     */
    private static final String CONF_URL = "https://m.4399api.com/openapiv2/conf.html";

    private final String title;
    /**
     * May be null; each entry becomes a string field in arg().
     */
    private final Map<String, String> extraParams;
    /**
     * Both this and serviceConfig stay null until loadCustomerConfig succeeds.
     */
    private String enterUrl;
    private JSONObject serviceConfig;

    public ReportViolationDialog(Activity activity, Map<String, String> extraParams, String title,
                          String url) {
        // Not full width, style 0.
        super(activity, false, url, 0);
        this.extraParams = extraParams;
        this.title = title;
    }

    private void loadCustomerConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("func", "customer");
        params.put("state", SdkSession.getInstance().getUser().state);

        HttpClient.create().url(CONF_URL).params(params).execute(ApiResponse.class, new Callback<ApiResponse>() {
            @Override
            public void onResult(AlResult<ApiResponse> result) {
                // Both transport success and code 200 are required; any other reply leaves the
                // icon hidden, with no retry.
                if (!result.success() || result.code() != 200) {
                    return;
                }

                JSONObject customer = result.data().getJson().optJSONObject("customer");
                if (customer == null) {
                    return;
                }

                setViewVisible(ResUtils.id("m4399_ope_id_iv_service"), true);

                // optString yields "" when the reply has no entry URL.
                enterUrl = customer.optString("enter_url");
                serviceConfig = customer.optJSONObject("config");
            }
        });
    }

    @JavascriptInterface
    public String arg() {
        try {
            JSONStringer stringer = new JSONStringer().object();

            stringer.key("game_key").value(
                    OperateCenter.getInstance().getConfig().getGameKey());
            stringer.key("state").value(SdkSession.getInstance().getUser().state);

            if (extraParams != null) {
                for (String key : extraParams.keySet()) {
                    stringer.key(key).value(extraParams.get(key));
                }
            }

            stringer.endObject();
            return stringer.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The same object is exposed under two names, so page script can call arg and
        // onCommitSuccess through either.
        webView.addJsInterface(this, "reportViolationNatives");
        webView.addJsInterface(this, "CommitComplaintsSuccess");

        // The request is asynchronous; its callback shows the icon that the end of this method
        // hides.
        loadCustomerConfig();

        NavigationBar navigationBar = new NavigationBar(findViewById(ResUtils.id(
                "m4399_ope_id_ll_container")));
        navigationBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }).setTitle(title).bindTools(ResUtils.layout("m4399_ope_extension_nav_tools_iv_text"),
                new NavigationBar.ToolItem(ResUtils.id("m4399_ope_id_iv_service"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens customer service only when the login result enables it;
                                // otherwise the tap does nothing.
                                if (SdkSession.getInstance().getLoginResult().customerService.enabled) {
                                    new HtmlFullScreenFragment54().
                                            openCustomerService(getOwnerActivity(),
                                                    enterUrl, serviceConfig);
                                }

                            }
                        }
                ),
                new NavigationBar.ToolItem(ResUtils.id("m4399_ope_id_tv_to_game"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes through the shared broadcast, like a background tap.
                                onLayoutClick();
                            }
                        }
                )
        );

        setViewVisible(ResUtils.id("m4399_ope_id_iv_service"), false);
    }

    @JavascriptInterface
    public void onCommitSuccess() {
        onLayoutClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the window is set up before its flags change.
        WindowLayoutHelper.applyLandscapeWindowFlags(getWindow());
    }


}
