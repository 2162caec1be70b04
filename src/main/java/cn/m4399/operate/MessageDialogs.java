package cn.m4399.operate;

import android.app.Activity;
import android.text.Html;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Plain message dialogs of the SDK.
 */
public class MessageDialogs {
    /**
     * A tip (HTML) with one button that closes it; a forced tip can't be cancelled otherwise.
     */
    public static void showTip(Activity activity, String message, boolean forced) {
        // When forced, back and touches outside don't close it; only the button does.
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .cancelable(!forced)
                .positive(android.R.string.ok, null), Html.fromHtml(message)).show();
    }
}
