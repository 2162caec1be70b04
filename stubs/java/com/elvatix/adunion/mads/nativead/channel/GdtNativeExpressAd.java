// Stand-in for the ad union's GDT channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.nativead.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;

/**
 * Stand-in for the ad union's GDT native ad channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class GdtNativeExpressAd extends BaseNativeAd {

    @Override
    protected void loadAd() {
        listenerWrapper.onNativeAdError(AdUnionErrorCode.getAdLoadFailedMessage("Native", AdUnionErrorCode.getPlatformNoAd("GDT")));
    }

    @Override
    public void onAdDestroy() {
    }
}
