/*
 * Fetches and caches the labels for the two extra links on the quick-login page. fetchLabels
 * serves the cached LabelEntry while it is under three minutes old; otherwise it posts device info
 * and session state to the one-key endpoint and keeps a successful result. applyLabels,
 * getPrivacies and isAgreementChecked read the cached entry, so they need at least one successful
 * fetch first.
 */
package cn.m4399.operate.account.onekey.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickLoginLabels {
    private static final String ONE_KEY_URL = "https://m.api.example/openapiv2/oauth-oneKeyEnter.html";
    /**
     * Null until the first successful fetch; a failed fetch keeps the previous entry.
     */
    private LabelEntry labels;

    public JSONArray getPrivacies() {
        // Gives an empty array when the server sent no privacies.
        return labels.privacies == null ? new JSONArray() : labels.privacies;
    }

    public void fetchLabels(final Callback<LabelEntry> callback) {
        // Reuses the cache only before its expiry time; an expired entry triggers a new request.
        if (labels != null && labels.isValid()) {
            Logger.trace("Use cached quick login labels: %s", labels);
            callback.onFinished(new AlResult<>(AlResult.OK, labels));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", SdkSession.getInstance().getUser().state);
        params.put("top_bar", "1");
        HttpClient.create().url(ONE_KEY_URL).params(params).execute(LabelEntry.class, new Callback<LabelEntry>() {
            @Override
            public void onFinished(AlResult<LabelEntry> result) {
                if (result.success()) {
                    // Only a successful response replaces the cache, but the caller's callback
                    // always receives the result.
                    labels = result.data();
                }
                callback.onFinished(result);
            }
        });
    }

    public boolean isAgreementChecked() {
        return labels.agreementChecked;
    }

    /**
     * Does nothing if either label view is missing from the page; each label is shown only when
     * its name is non-empty.
     */
    public void applyLabels(Activity activity) {
        TextView labelLeft = activity.findViewById(ResUtils.id("m4399_ope_extra_login_left"));
        TextView labelRight = activity.findViewById(ResUtils.id("m4399_ope_extra_login_right"));
        if (labelLeft == null || labelRight == null) {
            return;
        }

        boolean hasLabelLeft = !TextUtils.isEmpty(labels.leftName);
        if (hasLabelLeft) {
            labelLeft.setText(labels.leftName);
        }
        labelLeft.setVisibility(hasLabelLeft ? View.VISIBLE : View.GONE);

        boolean hasLabelRight = !TextUtils.isEmpty(labels.rightName);
        if (hasLabelRight) {
            labelRight.setText(labels.rightName);
        }
        labelRight.setVisibility(hasLabelRight ? View.VISIBLE : View.GONE);

        // The separator of the two labels, where the page has one.
        View separator = activity.findViewById(ResUtils.id(""));
        if (separator != null) {
            // The separator shows only when both labels are visible, e.g. a left label alone hides
            // it.
            separator.setVisibility(hasLabelRight && hasLabelLeft ? View.VISIBLE : View.GONE);
        }
    }

    public static class LabelEntry implements JsonResponse {
        public String leftName;
        public String leftUrl;
        public String rightName;
        public String rightUrl;
        public boolean agreementChecked;
        public JSONArray privacies;
        /**
         * Absolute expiry time in milliseconds, set at parse time.
         */
        private long expiredAt;

        boolean isValid() {
            return System.currentTimeMillis() < expiredAt;
        }

        @Override
        public boolean isSuccess(int code, JSONObject content) {
            return new JsonResultParser().expect(200, "code").resultKey("result").check(content);
        }

        @Override
        public void parse(JSONObject json) {
            // Only the first two buttons are used and extras are ignored; with one button only the
            // left label is filled.
            JSONArray labels = json.optJSONArray("buttons");
            if (labels != null) {
                int length = labels.length();
                if (length > 0) {
                    leftName = labels.optJSONObject(0).optString("name");
                    leftUrl = labels.optJSONObject(0).optString("url");
                }
                if (length > 1) {
                    rightName = labels.optJSONObject(1).optString("name");
                    rightUrl = labels.optJSONObject(1).optString("url");
                }
            }
            // Only an exact value of 1 counts as checked, and a missing key defaults to 0, meaning
            // unchecked.
            agreementChecked = 1 == json.optInt("agreement_checked", 0);
            this.privacies = json.optJSONArray("privacies");
            // 180000 ms is three minutes from the moment of parsing.
            expiredAt = System.currentTimeMillis() + 180000;
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "expiredAt=" + expiredAt +
                    ", nameLeft='" + leftName + '\'' +
                    ", urlLeft='" + leftUrl + '\'' +
                    ", nameRight='" + rightName + '\'' +
                    ", urlRight='" + rightUrl + '\'' +
                    ", privacyArray=" + privacies +
                    '}';
        }
    }
}
