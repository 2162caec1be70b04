/*
 * Pads and isolates the SDK's HTML dialog content, and closes those dialogs through a
 * game-key-specific broadcast that also sends the WindowLayoutHelper panel close broadcasts.
 * Receivers listen for it with the filter from buildCloseHtmlFilter.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;

public class HtmlDialogHelper {
    private static int sidePadding;
    private static int topPadding;
    private static final String closeHtmlDialogAction = "close.user.center.html.dialog" +
            OperateCenter.getInstance().getConfig().getGameKey();

    public static void applyHtmlDialogPadding(Activity activity, View view, boolean circled) {
        CornerLinearLayout container = view.findViewById(ResUtils.id("m4399_ope_id_ll_container"));
        // The empty listener consumes clicks on the content, so they do not reach tap-to-close
        // views behind it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隔断事件传递
            }
        });
        container.setCircled(circled);
        if (!circled && NetworkUtils.isAvailable(activity)) {
            boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
            // The paddings are computed on the first call and cached in static fields, and later
            // calls reuse them; e.g. a 1080x1920 portrait screen gives sidePadding 472 and
            // topPadding 360.
            if (topPadding == 0) {
                int width = ResUtils.getScreenWidth();
                int height = ResUtils.getScreenHeight();
                int screenWidth = isPortrait ? Math.min(width, height) : Math.max(width, height);
                int screenHeight = isPortrait ? Math.max(width, height) : Math.min(width, height);
                sidePadding = 7 * screenWidth / 16;
                topPadding = 3 * screenHeight / 16;
            }
            // Portrait pads only the top and landscape pads only the right side.
            view.setPadding(0, isPortrait ? topPadding : 0, isPortrait ? 0 : sidePadding, 0);
        }
    }

    public static void sendCloseHtmlDialog(Activity activity) {
        activity.sendBroadcast(new Intent(closeHtmlDialogAction));
        WindowLayoutHelper.sendCloseBroadcasts(activity);
    }

    public static IntentFilter buildCloseHtmlFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(closeHtmlDialogAction);
        return intentFilter;
    }
}
