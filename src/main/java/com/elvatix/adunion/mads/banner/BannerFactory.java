/*
 * Turns an ad position into its platform's banner object through one shared factory from
 * getInstance. The position's platformName picks a class name from sChannelAdMap, and the
 * inherited newPositionInstance builds that class. Exceptions never leave createApi; they are
 * logged and the caller gets null.
 */
package com.elvatix.adunion.mads.banner;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.mads.banner.api.AuBannerApi;
import com.elvatix.adunion.mads.banner.channel.GdtBanner;
import com.elvatix.adunion.mads.banner.channel.MobBanner;
import com.elvatix.adunion.mads.banner.channel.TouTiaoBanner;
import com.elvatix.adunion.mads.base.AbstractAdFactory;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: Banner广告的api工厂类
 */
public class BannerFactory extends AbstractAdFactory<AuBannerApi> {

    private static final String TAG = "BannerFactory";

    /**
     * Maps a platform key to a banner class name; a key not listed here yields a null class name
     * for newPositionInstance.
     */
    private static Map<String, String> sChannelAdMap = new HashMap<>();

    static {
        sChannelAdMap.put("1", GdtBanner.class.getName());
        sChannelAdMap.put("3", MobBanner.class.getName());
        sChannelAdMap.put("5", TouTiaoBanner.class.getName());
    }

    private BannerFactory(){}

    public static BannerFactory getInstance(){
        return Inner.INSTANCE;
    }

    @Override
    public AuBannerApi createApi(AdPosition adPosition) {
        AuBannerApi bannerApi = null;
        try{
            // A null adPosition throws here and ends in the catch, so createApi returns null.
            String channelClassName = sChannelAdMap.get(adPosition.platformName);
            // The union key is passed along with the class name, so the base factory keeps one
            // instance per position.
            bannerApi = newPositionInstance(adPosition.getUnionKey(), channelClassName, AuBannerApi.class);
            LogUtils.i(TAG, "banner instantiate success");
        }catch (Exception e){
            LogUtils.e(TAG, "banner instantiate failed," + e.getMessage());
        }
        return bannerApi;
    }

    /**
     * Holder class, so the instance is created the first time getInstance reads it.
     */
    private static class Inner{
        public static final BannerFactory INSTANCE = new BannerFactory();
    }


}
