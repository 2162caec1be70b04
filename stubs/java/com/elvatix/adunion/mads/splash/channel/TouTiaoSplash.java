// Stand-in for the ad union's Pangle (TouTiao) channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.splash.channel;

import com.elvatix.adunion.exception.AdUnionErrorCode;

/**
 * Stand-in for the ad union's TouTiao (Pangle) splash channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class TouTiaoSplash extends BaseSplash {

    @Override
    protected void loadAd() {
        listenerWrapper.onSplashLoadFailed(AdUnionErrorCode.getAdLoadFailedMessage("Splash", AdUnionErrorCode.getPlatformNoAd("TouTiao (Pangle)")));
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
