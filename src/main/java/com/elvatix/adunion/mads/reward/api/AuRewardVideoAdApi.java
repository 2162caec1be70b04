/*
 * A reward video channel's calls: load fetches, isReady tells whether show can play a video in the
 * given activity, and release frees the channel.
 */
package com.elvatix.adunion.mads.reward.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;

/**
 * A reward video channel of one platform.
 */
public interface AuRewardVideoAdApi {

    void load(Activity activity, AdPosition adPosition, OnAuRewardVideoAdListener listener);

    boolean isReady();

    void show(Activity activity, AdPosition adPosition);

    void release();
}
