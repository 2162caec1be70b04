/*
 * An interstitial channel's calls: load starts fetching, isReady tells whether show can present an
 * ad now, and release frees the channel.
 */
package com.elvatix.adunion.mads.interstitial.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;

/**
 * An interstitial (full-screen video) channel of one platform.
 */
public interface AuInterstitialAdApi {

    void load(Activity activity, AdPosition adPosition, OnAuFullScreenVideoAdListener listener);

    boolean isReady();

    void show();

    void release();
}
