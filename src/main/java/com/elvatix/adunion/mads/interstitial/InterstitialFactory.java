/*
 * Turns an ad position into its platform's interstitial object through one shared factory.
 * platformName selects a class name from sChannelAdMap, and the inherited newPositionInstance
 * builds it under the position's union key. Exceptions never leave createApi; they are logged and
 * null is returned.
 */
package com.elvatix.adunion.mads.interstitial;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.mads.base.AbstractAdFactory;
import com.elvatix.adunion.mads.interstitial.api.AuInterstitialAdApi;
import com.elvatix.adunion.mads.interstitial.channel.GdtInterstitial;
import com.elvatix.adunion.mads.interstitial.channel.MobvistaInterstitial;
import com.elvatix.adunion.mads.interstitial.channel.TouTiaoInterstitial;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 插页广告的api工厂类
 */
public class InterstitialFactory extends AbstractAdFactory<AuInterstitialAdApi> {

    private static final String TAG = InterstitialFactory.class.getSimpleName();

    /**
     * Maps a platform key to an interstitial class name, with the same keys as the banner table; a
     * key not listed gives a null class name.
     */
    private static Map<String, String> sChannelAdMap = new HashMap<>();

    static{
        sChannelAdMap.put("1", GdtInterstitial.class.getName());
        sChannelAdMap.put("3", MobvistaInterstitial.class.getName());
        sChannelAdMap.put("5", TouTiaoInterstitial.class.getName());
    }

    private InterstitialFactory(){}

    public static InterstitialFactory getInstance(){
        return Inner.INSTANCE;
    }

    @Override
    public AuInterstitialAdApi createApi(AdPosition adPosition){
        AuInterstitialAdApi interstitialApi = null;
        try{
            // A null adPosition throws here and is caught, so the result is null.
            String channelClassName = sChannelAdMap.get(adPosition.platformName);
            interstitialApi = newPositionInstance(adPosition.getUnionKey(),channelClassName,AuInterstitialAdApi.class);
            LogUtils.i(TAG, "interstitial ad instantiate success");
        }catch (Exception e){
            LogUtils.e(TAG, "interstitial ad instantiate failed," + e.getMessage());
        }
        return interstitialApi;
    }

    /**
     * Holder class, so the instance is created on the first getInstance call.
     */
    private static class Inner{
        public static final InterstitialFactory INSTANCE  = new InterstitialFactory();
    }
}
