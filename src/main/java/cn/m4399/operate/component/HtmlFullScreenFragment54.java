/*
 * Opens customer-service pages, using ServiceLauncher as the starter that inspects the entry URL
 * before launch. openCustomerService appends the sdk_54kf flag plus the orientation and alternate
 * link to the URL. ServiceLauncher.start splits them back out, chooses between the flagged page
 * and the alternate link, records the orientation in a static field and reports a statistic before
 * launching the activity. The static isVip, set by openCustomerService, picks which statistic code
 * is sent.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.m4399.operate.StatReporter;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.SdkInfo;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.HtmlFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HtmlFullScreenFragment54 extends HtmlFullScreenFragment {
    public static final String KF_SDK_FLAG = "sdk_54kf";
    /**
     * Reset to empty on every ServiceLauncher.start and filled only when the flagged page is
     * chosen.
     */
    public static String orientation;
    private static boolean isVip;

    public static ServiceLauncher builder() {
        return new ServiceLauncher();
    }

    public void openCustomerService(Activity activity, String url, JSONObject params) {
        // Without params, the default title string and navigation 0 are used and the URL is left
        // as given. With params, a missing title key gives an empty title, since optString returns
        // an empty string.
        int navigation = 0;
        String title = ResUtils.getString(ResUtils.string("m4399_ope_index_customer_service_web_title"));
        if (params != null) {
            title = params.optString("title");
            navigation = params.optInt("navigation");
            // The sdk_54kf flag later lets ServiceLauncher split the URL and read these
            // parameters back; the alternate link is encoded so its own query stays in it.
            url += "?" + KF_SDK_FLAG +
                    "&orientation=" +
                    params.optString("orientation") +
                    "&alternate_link=" +
                    Uri.encode(params.optString("alternate_link"));
            isVip = params.optBoolean("customer_vip");
        }
        builder()
                .fragment(CustomerServiceFragment.class)
                .title(title)
                .navigation(navigation)
                .url(url)
                .start(activity, OperateActivity.class);
    }

    public void show(Activity activity, String url, JSONObject params) {
        openCustomerService(activity, url, params);
    }

    // Routes entry URLs flagged with sdk_54kf to the dedicated customer service page.
    public static class ServiceLauncher extends HtmlFragment.Starter {
        private static final String ENTRY_URL_KEY = "HtmlFragment.KEY_ENTRY_URL";
        private static final String NAVIGATION_KEY = "HtmlFragment.KEY_NAVIGATION";
        private static final String ALTERNATE_LINK_KEY = "alternate_link";

        /**
         * Example: page?sdk_54kf&orientation=1&alternate_link=alt yields url=page, orientation=1
         * and alternate_link=alt, plus an sdk_54kf entry. A query key named url would replace the
         * prefix.
         */
        private Map<String, String> parseEntryParams(String entryUrl) {
            Map<String, String> paramsMap = new HashMap<>();

            String urlPrefix = entryUrl.split("\\?" + KF_SDK_FLAG)[0];
            paramsMap.put("url", urlPrefix);
            Uri parameters = Uri.parse(entryUrl);
            for (String paramKey : parameters.getQueryParameterNames()) {
                paramsMap.put(paramKey, parameters.getQueryParameter(paramKey));
            }
            return paramsMap;
        }

        @Override
        public void start(final Activity activity, Class<? extends AbsActivity> activityClass) {
            boolean is54kf = false;
            String entryUrl = args.getString(ENTRY_URL_KEY);
            orientation = "";
            // Only URLs carrying the sdk_54kf flag are rewritten; any other URL launches
            // unchanged, with the fragment class set on the builder.
            if (!TextUtils.isEmpty(entryUrl) && entryUrl.contains(KF_SDK_FLAG)) {
                Map<String, String> paramsMap = parseEntryParams(entryUrl);
                // From API 23 on, or when no alternate link is given, the flagged page is used
                // with the prefix URL. Below API 23 with an alternate link, the alternate link
                // replaces the URL and the builder's fragment class is kept.
                if (SdkInfo.apiLevel >= Build.VERSION_CODES.M || TextUtils.isEmpty(paramsMap.get(ALTERNATE_LINK_KEY))) {
                    args.putString(ENTRY_URL_KEY, paramsMap.get("url"));
                    // Navigation is taken only when it is a whole number, optionally negative; a
                    // title overrides the fragment title only when it is non-empty.
                    if (!TextUtils.isEmpty(paramsMap.get("navigation")) &&
                            paramsMap.get("navigation").matches("-?\\d+")) {
                        args.putInt(NAVIGATION_KEY, Integer.parseInt(paramsMap.get("navigation")));
                    }
                    if (!TextUtils.isEmpty(paramsMap.get("title"))) {
                        args.putString(AbsFragment.KEY_FRAGMENT_TITLE, paramsMap.get("title"));
                    }
                    is54kf = true;
                    orientation = paramsMap.get("orientation");
                } else {
                    args.putString(ENTRY_URL_KEY, paramsMap.get(ALTERNATE_LINK_KEY));
                }
            }
            // Reports 61 for the flagged page when isVip is set, 100 for the flagged page
            // otherwise, and 98 in every other case.
            StatReporter.report(is54kf ? isVip ? 61 : 100 : 98);
            AbsActivity.launch(activity, activityClass)
                    .fragment(is54kf ? CustomerServiceFragment54.class : fragmentClass)
                    .arguments(args).start();
        }

    }
}
