package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

/**
 * The platform's page for cancelling the account, over the personal settings.
 */
class CancelAccountHtmlDialog extends ViceDialog {
    /**
     * Only passes everything through to ViceDialog; it adds no behaviour of its own.
     */
    CancelAccountHtmlDialog(Activity context, Dialog parentDialog, String url, boolean closeVisible) {
        super(context, parentDialog, url, closeVisible);
    }
}
