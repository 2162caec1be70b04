/*
 * loadAd looks up the position in the configuration that AdUnionSDK.init loaded, asks
 * BannerFactory for that platform's banner api, and hands it the activity, position and listener.
 * A missing position or api is reported through onBannerFailed instead of being thrown.
 */
package com.elvatix.adunion;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.mads.banner.BannerFactory;
import com.elvatix.adunion.mads.banner.api.AuBannerApi;

/**
 * A banner of one ad position, loaded through the position's platform channel.
 */
public class AdUnionBanner {

    private final Activity activity;
    private final String positionId;
    private final OnAuBannerAdListener listener;

    public AdUnionBanner(Activity activity, String positionId, OnAuBannerAdListener listener) {
        this.activity = activity;
        this.positionId = positionId;
        this.listener = listener;
    }

    /**
     * Until init has succeeded, no position is known, so the listener receives the
     * position-not-found failure.
     */
    public void loadAd() {
        AdPosition adPosition = AdUnionSDK.getAdPosition(positionId);
        if (adPosition == null) {
            listener.onBannerFailed(AdUnionErrorCode.getAdLoadFailedMessage("Banner",
                    AdUnionErrorCode.getPositionNotFound(positionId)));
            return;
        }
        // Null when no banner channel exists for the position's platform.
        AuBannerApi api = BannerFactory.getInstance().createApi(adPosition);
        if (api == null) {
            listener.onBannerFailed(AdUnionErrorCode.getAdLoadFailedMessage("Banner",
                    AdUnionErrorCode.getPlatformNoAd(adPosition.platformName)));
            return;
        }
        api.loadAd(activity, adPosition, listener);
    }
}
