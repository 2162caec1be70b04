/*
 * Holds the state that interstitial channels share. load stores the activity, position and
 * listener, clears the ready flag and hands off to the subclass's loadAd. The subclass reports
 * platform callbacks to listenerWrapper. Its methods set or clear ready on the calling thread and
 * replay the event on the main thread to whatever listener is current then. release detaches the
 * listener before onDestroy, so events that arrive later are dropped.
 */
package com.elvatix.adunion.mads.interstitial.channel;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.mads.interstitial.api.AuInterstitialAdApi;
import com.elvatix.library.util.HandlerUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the interstitial channels: keeps the position, the activity and the listener, and
 * tracks whether a loaded ad waits to be shown. The channel reports through listenerWrapper.
 */
public abstract class BaseInterstitialAd implements AuInterstitialAdApi {

    protected Activity activity;
    protected AdPosition adPosition;
    protected final AtomicBoolean reloadAfterClosedAd = new AtomicBoolean(false);
    protected final ListenerWrapper listenerWrapper = new ListenerWrapper();

    /**
     * It is volatile so that a change made by load or release is seen by the main-thread read in
     * post.
     */
    private volatile OnAuFullScreenVideoAdListener listener;
    /**
     * It is set only by a successful load report. Load, failure, show and release clear it, so
     * isReady is true only between a loaded ad and its showing.
     */
    private volatile boolean ready;

    @Override
    public void load(Activity activity, AdPosition adPosition, OnAuFullScreenVideoAdListener listener) {
        this.activity = activity;
        this.adPosition = adPosition;
        this.listener = listener;
        // ready is cleared before loadAd, so a previous ad's readiness never carries over into a
        // new request.
        ready = false;
        loadAd();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void release() {
        // The listener is nulled before onDestroy, so callbacks the platform fires while tearing
        // down find no listener and are dropped.
        listener = null;
        ready = false;
        onDestroy();
    }

    protected abstract void loadAd();

    public abstract void onDestroy();

    /**
     * Hands the channel's events to the listener on the main thread.
     */
    protected class ListenerWrapper {

        public void onInterstitialLoaded() {
            // ready is set on the reporting thread before the event is posted, so isReady can
            // already be true before the listener hears of it.
            ready = true;
            post(new Event() {
                public void to(OnAuFullScreenVideoAdListener l) {
                    l.onVideoAdLoaded();
                }
            });
        }

        public void onInterstitialLoadFailed(final String message) {
            ready = false;
            post(new Event() {
                public void to(OnAuFullScreenVideoAdListener l) {
                    l.onVideoAdFailed(message);
                }
            });
        }

        public void onInterstitialShow() {
            // Showing consumes the ad, and isReady stays false until the next load reports
            // success.
            ready = false;
            post(new Event() {
                public void to(OnAuFullScreenVideoAdListener l) {
                    l.onVideoAdShow();
                }
            });
        }

        /**
         * Clicks, completion and close leave ready unchanged.
         */
        public void onInterstitialClicked() {
            post(new Event() {
                public void to(OnAuFullScreenVideoAdListener l) {
                    l.onAdVideoBarClick();
                }
            });
        }

        public void onInterstitialComplete() {
            post(new Event() {
                public void to(OnAuFullScreenVideoAdListener l) {
                    // An interstitial's completion always reports true.
                    l.onVideoAdComplete(true);
                }
            });
        }

        public void onInterstitialClosed() {
            post(new Event() {
                public void to(OnAuFullScreenVideoAdListener l) {
                    l.onVideoAdClosed();
                }
            });
        }

        /**
         * The listener is read when the task runs, not when it is posted. An event queued before
         * release is dropped if release runs first. On the main thread, HandlerUtils runs the task
         * at once.
         */
        private void post(final Event event) {
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    OnAuFullScreenVideoAdListener l = listener;
                    if (l != null) {
                        event.to(l);
                    }
                }
            });
        }
    }

    private interface Event {
        void to(OnAuFullScreenVideoAdListener l);
    }
}
