package com.elvatix.adunion.mads.splash.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

/**
 * A splash channel of one platform; it loads and shows the splash into the container. The
 * lifecycle calls follow the activity's.
 */
public interface AuSplashAdApi {

    /**
     * Loading and showing are one step here; there is no separate show or ready check.
     */
    void loadSplashAd(Activity activity, ViewGroup container, AdPosition adPosition, OnAuSplashAdListener listener);

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    void onRestart();
}
