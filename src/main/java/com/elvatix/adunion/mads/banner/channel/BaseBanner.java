package com.elvatix.adunion.mads.banner.channel;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.mads.banner.api.AuBannerApi;

import java.lang.ref.WeakReference;

/**
 * Base of the banner channels: keeps the position and the activity the banner is loaded for.
 */
public abstract class BaseBanner implements AuBannerApi {

    protected AdPosition adPosition;
    /**
     * Held weakly so a cached channel does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;

    @Override
    public void loadAd(Activity activity, AdPosition adPosition, OnAuBannerAdListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.adPosition = adPosition;
        loadBanner(listener);
    }

    /**
     * The activity the banner was asked for, or null once it is gone or finishing.
     */
    protected Activity getValidActivity() {
        Activity activity = activityRef == null ? null : activityRef.get();
        // A finishing activity counts as gone, so channels do not attach a banner to a closing
        // screen.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    protected abstract void loadBanner(OnAuBannerAdListener listener);
}
