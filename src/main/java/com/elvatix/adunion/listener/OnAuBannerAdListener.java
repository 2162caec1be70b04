package com.elvatix.adunion.listener;

import android.view.View;

/**
 * Events of a banner loaded through AdUnionBanner.
 */
public interface OnAuBannerAdListener {

    /**
     * Hands over the banner view the channel created.
     */
    void onBannerLoaded(View view);

    void onBannerFailed(String message);

    void onBannerClosed();

    void onBannerClicked();
}
