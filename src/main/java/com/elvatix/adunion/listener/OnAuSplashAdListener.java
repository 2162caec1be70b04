package com.elvatix.adunion.listener;

/**
 * Events of a splash ad created through SplashAdFactory.
 */
public interface OnAuSplashAdListener {

    /**
     * message carries the reason the splash could not be loaded.
     */
    void onSplashLoadFailed(String message);

    void onSplashExposure();

    void onSplashClicked();

    void onSplashDismissed();
}
