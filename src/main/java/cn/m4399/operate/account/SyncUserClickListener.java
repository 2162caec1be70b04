package cn.m4399.operate.account;

import android.content.DialogInterface;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Callback;

/**
 * The sync dialog's confirm: syncs the user with the platform and closes the dialog.
 */
class SyncUserClickListener implements DialogInterface.OnClickListener {
    final OauthModel oauthModel;
    final Callback<UserModel> callback;

    SyncUserClickListener(OauthModel oauthModel, Callback<UserModel> callback) {
        this.oauthModel = oauthModel;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes first, so the dialog goes whatever the sync's result; the callback hears that
        // result.
        dialog.dismiss();
        UserSync.syncUser(oauthModel.userModel, callback);
    }
}
