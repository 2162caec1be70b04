package cn.m4399.operate;

import android.app.Activity;

/**
 * Facade of ad games: initializes the operate center with the given config.
 */
public class AdGame {
    /**
     * SDK version.
     */
    public static String getVersion() {
        return OperateCenter.getVersion();
    }

    /**
     * Stores the config before init, because OperateCenter.init reads it back through getConfig.
     * The inited flag and the user from the callback are dropped.
     */
    public static void init(final Activity context,
                            OperateConfig operateConfig,
                            final OpeInitedListener listener) {
        OperateCenter.getInstance().setConfig(operateConfig);
        OperateCenter.getInstance().init(context, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean inited, User user) {
                listener.onInitFinished();
            }
        });
    }
}
