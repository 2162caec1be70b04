/*
 * check posts the device info and func=upgrade to the configuration endpoint through HttpClient,
 * lets UpgradeResult judge and parse the reply, and passes it to the caller on the main thread as
 * an AlResult of UpgradeInfo. show builds a confirm dialog from that info on the session's current
 * activity.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The quick upgrade check of init, and the dialog of a forced upgrade.
 */
public class UpgradeChecker {
    private static final String CHECK_URL = "https://m.operate-api.example/openapiv2/conf.html";

    public static void check(final Callback<UpgradeInfo> callback) {
        HttpClient.create()
                .url(CHECK_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("func", "upgrade")
                .execute(UpgradeResult.class, new Callback<UpgradeResult>() {
                    @Override
                    public void onResult(AlResult<UpgradeResult> result) {
                        // UpgradeResult extends UpgradeInfo, so the parsed object is passed on
                        // without conversion.
                        callback.onResult(new AlResult<UpgradeInfo>(result, result.data()));
                    }
                });
    }

    /**
     * Shows the new version; its button opens the download and closes the dialog.
     */
    public static void show(final UpgradeInfo info, DialogInterface.OnDismissListener listener) {
        // Needs the session to hold an activity when it is called.
        Activity activity = SdkSession.getInstance().getActivity();
        ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Builder()
                .cancelable(false)
                .positive(ResUtils.string("m4399_ope_upd_dialog_action"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the download URL in whatever app handles ACTION_VIEW for it.
                        ActivityUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dialog.dismiss();
                    }
                }),
                ResUtils.getString(ResUtils.string("m4399_ope_upd_dialog_title")), info.getMessage());
        // The caller's listener runs after the button has dismissed the dialog.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
