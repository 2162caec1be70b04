package cn.m4399.operate;

import android.content.pm.PackageManager;

import cn.m4399.operate.support.AppConfig;

/**
 * The apps that pay channels hand over to, by channel id.
 */
final class ChannelApps {
    private ChannelApps() {
    }

    /**
     * Balance and UnionPay have no app, so they give null.
     */
    static String packageOf(String channelId) {
        if (ChannelUtils.ALIPAY.equals(channelId)) {
            return "com.eg.android.AlipayGphone";
        }
        if (ChannelUtils.WECHAT.equals(channelId)) {
            return "com.tencent.mm";
        }
        return null;
    }

    /** Whether the channel's app is installed; channels without one have none installed. */
    static boolean isInstalled(String channelId) {
        String pkg = packageOf(channelId);
        // Without a context, no app counts as installed.
        if (pkg == null || AppConfig.getContext() == null) {
            return false;
        }
        try {
            // From Android 11, this lookup sees only packages the manifest declares under queries.
            AppConfig.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
