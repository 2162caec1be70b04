// Stand-in for the ad union's Pangle (TouTiao) channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.reward.channel;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.mads.reward.api.AuRewardVideoAdApi;

/**
 * Stand-in for the ad union's TouTiao (Pangle) reward video channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class TouTiaoRewardVideoAd extends BaseRewardVideoAd implements AuRewardVideoAdApi {

    @Override
    protected void loadAd() {
        show(activity, adPosition);
    }

    @Override
    public void show(Activity activity, AdPosition adPosition) {
        listenerWrapper.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("Reward Video", AdUnionErrorCode.getPlatformNoAd("TouTiao (Pangle)")));
    }
}
