package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.app.AbsDialog;

import java.util.Map;

/**
 * Opens the platform's report page for the game, with the game's arguments in its query.
 */
public class ExtensionLauncher {
    private static final String REPORT_URL = "https://m.operate-api.example/openapiv2/report.html";

    public static void launch(Activity activity, Map<String, String> args) {
        Uri.Builder url = Uri.parse(REPORT_URL).buildUpon()
                .appendQueryParameter("state", SdkSession.getInstance().getUser().state);
        if (args != null) {
            for (Map.Entry<String, String> e : args.entrySet()) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        new HtmlFullScreenDialog(activity, url.toString(), new AbsDialog.Builder()).show();
    }
}
