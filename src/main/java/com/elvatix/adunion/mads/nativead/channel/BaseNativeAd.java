package com.elvatix.adunion.mads.nativead.channel;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuNativeAdListener;
import com.elvatix.adunion.mads.nativead.api.AuNativeAdApi;
import com.elvatix.adunion.model.NativeAdSize;

/**
 * Base of the native ad channels: keeps the activity, the position, the asked size and the
 * listener the channel reports to.
 */
public abstract class BaseNativeAd implements AuNativeAdApi {

    protected Activity activity;
    protected AdPosition adPosition;
    protected NativeAdSize nativeAdSize;
    /**
     * Despite its name, this is the caller's listener itself, with no thread switch between the
     * channel and it.
     */
    protected OnAuNativeAdListener listenerWrapper;

    @Override
    public void loadNativeAd(Activity activity, AdPosition adPosition, NativeAdSize nativeAdSize, OnAuNativeAdListener listener) {
        this.activity = activity;
        this.adPosition = adPosition;
        this.nativeAdSize = nativeAdSize;
        this.listenerWrapper = listener;
        // The fields are set before loadAd, so the channel reads this call's values.
        loadAd();
    }

    protected abstract void loadAd();
}
