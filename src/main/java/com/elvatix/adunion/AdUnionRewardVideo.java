/*
 * The constructor looks up the position, creates the platform's reward video api and starts
 * loading. Any failure goes to onVideoAdFailed and leaves api null, so isReady returns false and
 * show and release do nothing. release frees the api and removes it from the factory under the
 * position's union key.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.adunion.mads.reward.RewardVideoAdFactory;
import com.elvatix.adunion.mads.reward.api.AuRewardVideoAdApi;

/**
 * A reward video of one ad position: it starts loading when created, through the position's
 * reward video channel; show() plays it once it is ready.
 */
public class AdUnionRewardVideo {

    /**
     * Kept because show passes the activity given at construction to the api.
     */
    private final Activity activity;
    private AdPosition adPosition;
    private AuRewardVideoAdApi api;

    public AdUnionRewardVideo(Activity activity, String positionId, OnAuRewardVideoAdListener listener) {
        this.activity = activity;
        adPosition = AdUnionSDK.getAdPosition(positionId);
        if (adPosition == null) {
            listener.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("Reward Video",
                    AdUnionErrorCode.getPositionNotFound(positionId)));
            return;
        }
        api = RewardVideoAdFactory.getInstance().createApi(adPosition);
        if (api == null) {
            listener.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("Reward Video",
                    AdUnionErrorCode.getPlatformNoAd(adPosition.platformName)));
            return;
        }
        // Loading starts here, so isReady can become true only after the api reports it.
        api.load(activity, adPosition, listener);
    }

    public boolean isReady() {
        return api != null && api.isReady();
    }

    public void show() {
        if (api != null) {
            // Plays in the activity given at construction, not the one on screen when show is
            // called.
            api.show(activity, adPosition);
        }
    }

    public void release() {
        if (api != null) {
            api.release();
            // The union key defaults to the position id when the configuration gives none.
            RewardVideoAdFactory.getInstance().removeApi(adPosition.getUnionKey());
            // Clearing api makes a second release, and any later show, do nothing.
            api = null;
        }
    }
}
