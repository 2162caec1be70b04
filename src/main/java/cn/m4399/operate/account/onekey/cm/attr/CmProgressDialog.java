package cn.m4399.operate.account.onekey.cm.attr;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The progress dialog over the operator's login page while it logs in.
 */
class CmProgressDialog extends Dialog {
    CmProgressDialog(Context context, String message) {
        super(context);
        // Not cancelable, so the back key cannot close it while the login runs.
        setCancelable(false);
        TextView text = new TextView(context);
        // Padding is in pixels, not dp.
        text.setPadding(48, 48, 48, 48);
        text.setText(message);
        setContentView(text);
    }
}
