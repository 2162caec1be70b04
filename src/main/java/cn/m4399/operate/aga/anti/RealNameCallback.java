/*
 * Handles the reply to the OK-window request made while verifying a real name. When the request
 * succeeds, the real-name dialog is hidden behind a confirmation dialog. Confirming sends the name
 * and ID to RealNameVerifier again, and cancelling brings the real-name dialog back. When the
 * request fails, it goes straight to RealNameVerifier. The fields keep the original arguments so
 * either path can repeat the call.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.OkWindowInfo;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

class RealNameCallback implements Callback<OkWindowInfo> {
    final Activity activity;
    final String name;
    final String idCard;
    final InfoDialog infoDialog;
    /**
     * A raw type, so passing it to verifyIdentity needs an unchecked conversion, which
     * ConfirmListener suppresses.
     */
    final Callback callback;

    RealNameCallback(Activity activity, String name, String idCard, InfoDialog infoDialog, Callback callback) {
        this.activity = activity;
        this.name = name;
        this.idCard = idCard;
        this.infoDialog = infoDialog;
        this.callback = callback;
    }

    @Override
    public void onResult(AlResult<OkWindowInfo> result) {
        if (result.success()) {
            OkWindowInfo info = result.data();
            AbsDialog.Builder builder = new AbsDialog.Builder()
                    .setPositive(info.getPositiveButton().getText(), new ConfirmListener(this))
                    .setNegative(info.getNegativeButton().getText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel rather than dismiss, so the cancel listener below shows the
                            // real-name dialog again.
                            dialog.cancel();
                        }
                    });
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, builder, info.getTitle(), info.getContent());
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    infoDialog.show();
                }
            });
            confirmDialog.show();
            // hide keeps the real-name dialog alive so that the cancel listener can show it again.
            infoDialog.hide();
        } else {
            // A failed OK-window request falls back to server verification. agaDialog is null in
            // both calls here, so no outer dialog gets dismissed.
            RealNameVerifier.verifyIdentity(activity, name, idCard, infoDialog, null, callback);
        }
    }

    /**
     * The minor confirms the real name given: it is sent to the platform (the flag is off by now, so
     * RealNameVerifier asks no more) while the real-name window stays hidden.
     */
    static class ConfirmListener implements DialogInterface.OnClickListener {
        private final RealNameCallback owner;

        ConfirmListener(RealNameCallback owner) {
            this.owner = owner;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // dismiss, unlike the negative button's cancel, does not fire the cancel listener that
            // would show the real-name dialog.
            dialog.dismiss();
            RealNameVerifier.verifyIdentity(owner.activity, owner.name, owner.idCard, owner.infoDialog,
                    null, owner.callback);
        }
    }
}
