package com.elvatix.adunion.listener;

/**
 * Events of a full-screen video loaded through AdUnionFullScreenVideo.
 */
public interface OnAuFullScreenVideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdFailed(String message);

    void onAdVideoBarClick();

    void onVideoAdClosed();

    void onVideoAdShow();

    /**
     * BaseInterstitialAd only ever passes true here.
     */
    void onVideoAdComplete(boolean complete);
}
