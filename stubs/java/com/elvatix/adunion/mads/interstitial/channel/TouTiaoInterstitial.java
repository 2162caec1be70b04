// Stand-in for the ad union's Pangle (TouTiao) channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.interstitial.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;

/**
 * Stand-in for the ad union's TouTiao (Pangle) interstitial channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class TouTiaoInterstitial extends BaseInterstitialAd {

    @Override
    protected void loadAd() {
        show();
    }

    @Override
    public void show() {
        listenerWrapper.onInterstitialLoadFailed(AdUnionErrorCode.getAdLoadFailedMessage("Interstitial", AdUnionErrorCode.getPlatformNoAd("TouTiao (Pangle)")));
    }

    @Override
    public void onDestroy() {
    }
}
