/*
 * Singleton factory producing the splash ad object for an AdPosition. platformName picks a channel
 * class name from a static table, and newPositionInstance builds it keyed by the position's union
 * key. Any exception is logged and null is returned.
 */
package com.elvatix.adunion.mads.splash;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.mads.base.AbstractAdFactory;
import com.elvatix.adunion.mads.splash.api.AuSplashAdApi;
import com.elvatix.adunion.mads.splash.channel.GdtSplash;
import com.elvatix.adunion.mads.splash.channel.MobSplash;
import com.elvatix.adunion.mads.splash.channel.TouTiaoSplash;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建开屏广告类工厂实现类
 */
public class SplashAdFactory extends AbstractAdFactory<AuSplashAdApi> {

    private static final String TAG = SplashAdFactory.class.getSimpleName();
    /**
     * Code "1" maps to GdtSplash, "5" to TouTiaoSplash and "3" to MobSplash; any other code gives
     * a null class name.
     */
    private static Map<String, String> sChannelAdMap = new HashMap<>();

    static {
        sChannelAdMap.put("1", GdtSplash.class.getName());
        sChannelAdMap.put("5", TouTiaoSplash.class.getName());
        sChannelAdMap.put("3", MobSplash.class.getName());
    }

    private static class Inner {
        public static final SplashAdFactory INSTANCE = new SplashAdFactory();
    }

    private SplashAdFactory() {
    }

    public static SplashAdFactory getInstance() {
        return Inner.INSTANCE;
    }

    @Override
    public AuSplashAdApi createApi(final AdPosition adPosition) {
        AuSplashAdApi splashAdApi = null;
        try {
            // An unknown platformName or a null adPosition ends either in a caught exception or in
            // whatever newPositionInstance returns for a null name.
            String channelClassName = sChannelAdMap.get(adPosition.platformName);
            splashAdApi = newPositionInstance(adPosition.getUnionKey(),
                    channelClassName, AuSplashAdApi.class);
            LogUtils.i(TAG, "splash ad instantiate success");
        } catch (Exception e) {
            LogUtils.e(TAG, "splash ad instantiate failed," + e.getMessage());
        }
        return splashAdApi;
    }
}
