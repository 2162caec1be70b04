package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.support.app.HtmlDialog;

/**
 * The startup ad, shown as a page in a dialog.
 */
class StartupAdDialog extends HtmlDialog {
    StartupAdDialog(Activity activity, String url, int style, Builder builder) {
        super(activity, url, style, builder);
    }
}
