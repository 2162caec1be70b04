package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * The platform's forced notice at startup; its one button closes it.
 */
class StartupDialog extends ConfirmDialog {
    StartupDialog(Activity activity, String title, String message, String buttonText) {
        // Not cancelable: back and outside taps don't close it, only the button.
        super(activity, new AbsDialog.Builder().cancelable(false).positive(buttonText, null), title, message);
    }
}
