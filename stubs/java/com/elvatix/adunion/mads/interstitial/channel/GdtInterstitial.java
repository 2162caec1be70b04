// Stand-in for the ad union's GDT channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.interstitial.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;

/**
 * Stand-in for the ad union's GDT interstitial channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class GdtInterstitial extends BaseInterstitialAd {

    @Override
    protected void loadAd() {
        show();
    }

    @Override
    public void show() {
        listenerWrapper.onInterstitialLoadFailed(AdUnionErrorCode.getAdLoadFailedMessage("Interstitial", AdUnionErrorCode.getPlatformNoAd("GDT")));
    }

    @Override
    public void onDestroy() {
    }
}
