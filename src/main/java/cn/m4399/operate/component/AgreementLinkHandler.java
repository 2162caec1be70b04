package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * Opens a link tapped in the text of an agreement, notice or tip: web pages in the SDK's own
 * page, other links in the app that handles them.
 */
public class AgreementLinkHandler {
    private AgreementLinkHandler() {
    }

    /**
     * @param source where the link was tapped (a dialog, a span)
     * @param link   the link's href
     */
    public static void handle(Activity activity, Object source, String link) {
        Logger.debug("link %s tapped in %s", link, source);
        // A tap with no activity or an empty href does nothing.
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        String scheme = Uri.parse(link).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            HtmlFragment.newBuilder().url(link).start(activity, OperateActivity.class);
        } else {
            ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public static void open(Activity activity, Object source, String link) {
        handle(activity, source, link);
    }
}
