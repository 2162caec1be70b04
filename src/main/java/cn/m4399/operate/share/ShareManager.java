package cn.m4399.operate.share;

import android.app.Activity;
import android.os.Bundle;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * Shares the game: fetches the platform's share channels and shows them in the share sheet, which
 * shares through the game box.
 */
public class ShareManager {
    /**
     * The sheet opens only after the share channels arrive, in the request's callback.
     */
    public static void share(final Activity activity) {
        // Pictures of an earlier share are dropped, so this one fetches its own.
        ShareModel.clearPictureCache();
        ShareModel.requestShareEntity(new Callback<ShareModel.ShareEntity>() {
            @Override
            public void onResult(AlResult<ShareModel.ShareEntity> result) {
                // On failure the message is toasted and no sheet opens.
                if (!result.success()) {
                    ActivityUtils.showToast(result.message());
                    return;
                }
                Bundle args = new Bundle();
                // The entity reaches the dialog fragment as a Serializable argument.
                args.putSerializable(ShareDialogFragment.shareEntityKey, result.data());
                // Launched from the given activity in a translucent theme, so the game stays
                // visible behind the sheet.
                AbsActivity.launch(activity, OperateActivity.class)
                        .fragment(ShareDialogFragment.class)
                        .arguments(args)
                        .theme(ResUtils.style("m4399.Operate.Theme.Activity.Translucent"))
                        .start();
            }
        });
    }
}
