package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Plain message dialogs of the SDK.
 */
public class MessageDialogs {
    /**
     * A tip with one button that closes it; a forced tip can't be cancelled otherwise.
     */
    public static void showTip(Activity activity, String message, boolean forced) {
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .cancelable(!forced)
                .positive(android.R.string.ok, null), message).show();
    }
}
