package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.mads.interstitial.InterstitialFactory;
import com.elvatix.adunion.mads.interstitial.api.AuInterstitialAdApi;

/**
 * A full-screen video of one ad position: it starts loading when created, through the position's
 * interstitial channel; show() plays it once it is ready.
 */
public class AdUnionFullScreenVideo {

    /**
     * Both stay null when the position or its channel is missing. isReady then returns false, and
     * show and release do nothing.
     */
    private AdPosition adPosition;
    private AuInterstitialAdApi api;

    /**
     * @param orientation 1 portrait, 2 landscape; the channel plays in the activity's orientation
     */
    public AdUnionFullScreenVideo(Activity activity, String positionId, int orientation, OnAuFullScreenVideoAdListener listener) {
        adPosition = AdUnionSDK.getAdPosition(positionId);
        if (adPosition == null) {
            listener.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("FullScreenVideo",
                    AdUnionErrorCode.getPositionNotFound(positionId)));
            return;
        }
        api = InterstitialFactory.getInstance().createApi(adPosition);
        if (api == null) {
            listener.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("FullScreenVideo",
                    AdUnionErrorCode.getPlatformNoAd(adPosition.platformName)));
            return;
        }
        api.load(activity, adPosition, listener);
    }

    public boolean isReady() {
        return api != null && api.isReady();
    }

    public void show() {
        if (api != null) {
            api.show();
        }
    }

    public void release() {
        if (api != null) {
            api.release();
            // The factory's api is dropped under the position's union key, so the next object for
            // that key gets a new one.
            InterstitialFactory.getInstance().removeApi(adPosition.getUnionKey());
            // Cleared so that a second release does nothing.
            api = null;
        }
    }
}
