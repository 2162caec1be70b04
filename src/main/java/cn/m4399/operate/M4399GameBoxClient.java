/*
 * Initializes the SDK for the pad flavor: stores the config on OperateCenter, starts its init with
 * a callback forwarding completion to the listener, then calls PadFlavor.init right away rather
 * than from the callback.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.flavor.pad.PadFlavor;

/**
 * Game box client of the Pad flavor.
 */
public class M4399GameBoxClient {
    public static void init(final Activity context,
                            OperateConfig operateConfig,
                            final OpeInitedListener listener) {
        // Checked first because the callback calls the listener without a null check.
        if (listener == null) {
            throw new IllegalArgumentException("OpeInitedListener must not be null");
        }
        OperateCenter.getInstance().setConfig(operateConfig);
        OperateCenter.getInstance().init(context, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean inited, User user) {
                listener.onInitFinished();
            }
        });

        PadFlavor.init(context);
    }
}
