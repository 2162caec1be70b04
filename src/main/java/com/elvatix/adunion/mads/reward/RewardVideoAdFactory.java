/*
 * Singleton factory that builds the reward video ad object for an AdPosition. The position's
 * platformName selects a channel class name from a static table, and that name plus the position's
 * union key go to the inherited newPositionInstance. Any exception is logged and the caller gets
 * null rather than an error.
 */
package com.elvatix.adunion.mads.reward;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.mads.base.AbstractAdFactory;
import com.elvatix.adunion.mads.reward.api.AuRewardVideoAdApi;
import com.elvatix.adunion.mads.reward.channel.GdtRewardVideoAd;
import com.elvatix.adunion.mads.reward.channel.MobvistaRewardVideoAd;
import com.elvatix.adunion.mads.reward.channel.TouTiaoRewardVideoAd;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建激励视频广告类的工厂实现类
 */
public class RewardVideoAdFactory extends AbstractAdFactory<AuRewardVideoAdApi> {

    private static final String TAG = RewardVideoAdFactory.class.getSimpleName();
    /**
     * Keys are platformName codes and values are fully qualified channel class names, so code "3"
     * resolves to MobvistaRewardVideoAd. An unlisted code yields a null class name.
     */
    private static Map<String, String> sChannelAdMap = new HashMap<>();

    static {
        sChannelAdMap.put("3", MobvistaRewardVideoAd.class.getName());
        sChannelAdMap.put("1", GdtRewardVideoAd.class.getName());
        sChannelAdMap.put("5", TouTiaoRewardVideoAd.class.getName());
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Inner {
        public static final RewardVideoAdFactory INSTANCE = new RewardVideoAdFactory();
    }

    private RewardVideoAdFactory() {
    }

    public static RewardVideoAdFactory getInstance() {
        return RewardVideoAdFactory.Inner.INSTANCE;
    }

    @Override
    public AuRewardVideoAdApi createApi(final AdPosition adPosition) {
        AuRewardVideoAdApi rewardVideoAdApi = null;
        try {
            // A null adPosition throws here and is caught below, so the result stays null.
            String channelClassName = sChannelAdMap.get(adPosition.platformName);
            rewardVideoAdApi = newPositionInstance(adPosition.getUnionKey(),
                    channelClassName, AuRewardVideoAdApi.class);
            LogUtils.i(TAG, "reward video ad instantiate success");
        } catch (Exception e) {
            LogUtils.e(TAG, "reward video ad instantiate failed," + e.getMessage());
        }
        return rewardVideoAdApi;
    }
}
