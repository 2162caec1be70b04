// Stand-in for the ad union's GDT channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.splash.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;

/**
 * Stand-in for the ad union's GDT splash channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class GdtSplash extends BaseSplash {

    @Override
    protected void loadAd() {
        listenerWrapper.onSplashLoadFailed(AdUnionErrorCode.getAdLoadFailedMessage("Splash", AdUnionErrorCode.getPlatformNoAd("GDT")));
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }
}
