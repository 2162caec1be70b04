package com.elvatix.adunion.listener;

/**
 * Events of a reward video loaded through AdUnionRewardVideo.
 */
public interface OnAuRewardVideoAdListener {

    void onVideoAdLoaded();

    void onVideoAdShow();

    void onVideoAdFailed(String message);

    void onVideoAdClicked();

    void onVideoAdClosed();

    /**
     * The reward base wrapper posts this independently of onVideoAdClosed.
     */
    void onVideoAdComplete();
}
