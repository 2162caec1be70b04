/*
 * Each platform's banner channel implements this. loadAd requests a banner for the activity and
 * position, and onDestroy frees it.
 */
package com.elvatix.adunion.mads.banner.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuBannerAdListener;

/**
 * A banner channel of one platform.
 */
public interface AuBannerApi {

    void loadAd(Activity activity, AdPosition adPosition, OnAuBannerAdListener listener);

    void onDestroy();
}
