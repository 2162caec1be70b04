package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

/**
 * The page binding a phone to the account, over the personal settings; the callback runs when it
 * closes, so the settings can be read again.
 */
class BindPhoneDialog extends ViceDialog {
    private Callback<Void> callback;

    BindPhoneDialog(Activity context, Dialog parentDialog, String url, Callback<Void> callback, boolean closeVisible) {
        super(context, parentDialog, url, closeVisible);
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        // Dismissed first, so the settings are read again after this page is gone.
        super.dismiss();
        if (callback != null) {
            // Cleared before the call, so a second dismiss does not run the callback again.
            Callback<Void> c = callback;
            callback = null;
            c.onResult(AlResult.OK);
        }
    }
}
