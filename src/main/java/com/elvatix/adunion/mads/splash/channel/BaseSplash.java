package com.elvatix.adunion.mads.splash.channel;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.mads.splash.api.AuSplashAdApi;

/**
 * Base of the splash channels: keeps the activity, the container the splash is shown in, the
 * position and the listener the channel reports to.
 */
public abstract class BaseSplash implements AuSplashAdApi {

    protected Activity activity;
    protected ViewGroup container;
    protected AdPosition adPosition;
    /**
     * This is the caller's listener itself; the base adds no thread switch or filtering.
     */
    protected OnAuSplashAdListener listenerWrapper;

    @Override
    public void loadSplashAd(Activity activity, ViewGroup container, AdPosition adPosition, OnAuSplashAdListener listener) {
        this.activity = activity;
        this.container = container;
        this.adPosition = adPosition;
        this.listenerWrapper = listener;
        // The fields are set before loadAd, so the channel sees this call's container and
        // listener.
        loadAd();
    }

    protected abstract void loadAd();
}
