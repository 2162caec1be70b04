package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.support.ResUtils;

import java.util.Map;

/**
 * Opens the platform's report page for the game; the page reads the game's arguments from the
 * dialog's bridge.
 */
public class ExtensionLauncher {
    private static final String REPORT_URL = "https://m.operate-api.example/openapiv2/report.html";

    public static void launch(Activity activity, Map<String, String> args) {
        // The title comes from string resources; args reach the page through the dialog, not
        // through the URL.
        new ReportViolationDialog(activity, args,
                ResUtils.getString(ResUtils.stringId("m4399_ope_report_violation_title")), REPORT_URL).show();
    }
}
