/*
 * A native ad channel's calls: loadNativeAd fetches an ad of the given size for the position and
 * reports to the listener, and onAdDestroy frees it.
 */
package com.elvatix.adunion.mads.nativead.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;

/**
 * A native ad channel of one platform.
 */
public interface AuNativeAdApi {

    void loadNativeAd(Activity activity, AdPosition adPosition, NativeAdSize nativeAdSize, OnAuNativeAdListener listener);

    void onAdDestroy();
}
