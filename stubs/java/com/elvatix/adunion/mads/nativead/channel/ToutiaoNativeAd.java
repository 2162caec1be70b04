// Stand-in for the ad union's Pangle (TouTiao) channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.nativead.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;

/**
 * Stand-in for the ad union's TouTiao (Pangle) native ad channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class ToutiaoNativeAd extends BaseNativeAd {

    @Override
    protected void loadAd() {
        listenerWrapper.onNativeAdError(AdUnionErrorCode.getAdLoadFailedMessage("Native", AdUnionErrorCode.getPlatformNoAd("TouTiao (Pangle)")));
    }

    @Override
    public void onAdDestroy() {
    }
}
