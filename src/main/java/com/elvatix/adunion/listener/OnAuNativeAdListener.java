package com.elvatix.adunion.listener;

import android.view.View;

/**
 * Events of a native ad created through NativeAdFactory.
 */
public interface OnAuNativeAdListener {

    /**
     * Hands over the native ad view the channel created.
     */
    void onNativeAdLoaded(View view);

    void onNativeAdError(String message);

    void onNativeAdExposure();

    void onNativeAdClicked();

    void onNativeAdClosed();
}
