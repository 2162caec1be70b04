package cn.m4399.operate.share;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.MessageDialogs;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;

/**
 * Shares the game through the game box, which does the sharing; without it, tells the user to get
 * it.
 */
public class ShareManager {
    public static void share(Activity activity) {
        if (!NetworkUtils.isGameBoxInstalled()) {
            MessageDialogs.showTip(activity,
                    ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_down_msg_ask")), false);
            return;
        }
        activity.startActivity(new Intent(GameBoxLauncher.ACTION_SHARE)
                .setPackage("com.m4399.gamecenter")
                .putExtra("game_id", SdkSession.getInstance().getLoginResult().game.gameId));
    }
}
