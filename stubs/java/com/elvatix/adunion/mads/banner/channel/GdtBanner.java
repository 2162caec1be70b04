// Stand-in for the ad union's GDT channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.banner.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

/**
 * Stand-in for the ad union's GDT banner channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class GdtBanner extends BaseBanner {

    @Override
    protected void loadBanner(OnAuBannerAdListener listener) {
        listener.onBannerFailed(AdUnionErrorCode.getAdLoadFailedMessage("Banner", AdUnionErrorCode.getPlatformNoAd("GDT")));
    }

    @Override
    public void onDestroy() {
    }
}
