/*
 * Singleton factory that looks up the native-ad adapter class for an ad position's platform name
 * and builds it through the inherited newPositionInstance, keyed by the position's union key. The
 * channel table is filled once in the static block, and the holder class creates the instance
 * lazily on the first getInstance call.
 */
package com.elvatix.adunion.mads.nativead;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.mads.base.AbstractAdFactory;
import com.elvatix.adunion.mads.nativead.api.AuNativeAdApi;
import com.elvatix.adunion.mads.nativead.channel.GdtNativeExpressAd;
import com.elvatix.adunion.mads.nativead.channel.MobNativeAd;
import com.elvatix.adunion.mads.nativead.channel.ToutiaoNativeAd;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Native广告的工厂
 */
public class NativeAdFactory extends AbstractAdFactory<AuNativeAdApi> {
    private static final String TAG = NativeAdFactory.class.getSimpleName();
    private static Map<String, String> sChannelAdMap;

    static {
        sChannelAdMap = new HashMap<>();
        sChannelAdMap.put("3", MobNativeAd.class.getName());
        sChannelAdMap.put("1", GdtNativeExpressAd.class.getName());
        sChannelAdMap.put("5", ToutiaoNativeAd.class.getName());
    }

    private NativeAdFactory() {
        super();
    }

    public static NativeAdFactory getInstance() {
        return NativeAdFactory.Inner.INSTANCE;
    }

    @Override
    public AuNativeAdApi createApi(AdPosition adPosition) {
        AuNativeAdApi api = null;
        try {
            // Any exception during lookup or instantiation is logged and turns into a null return,
            // so callers must check the result for null.
            String className = sChannelAdMap.get(adPosition.platformName);
            api = newPositionInstance(adPosition.getUnionKey(), className, AuNativeAdApi.class);
            LogUtils.i(TAG, "native ad instantiate success");
        } catch (Exception e) {
            LogUtils.e(TAG, "native ad instantiate failed," + e.getMessage());
        }
        return api;
    }

    private static class Inner {
        public static final NativeAdFactory INSTANCE = new NativeAdFactory();
    }
}
