/*
 * Holds the state that reward video channels share. load saves the activity, position and
 * listener, clears ready and hands off to loadAd. The subclass reports through listenerWrapper, an
 * object of the public listener interface. Its methods update ready on the calling thread and
 * replay each event on the main thread to the listener current at that moment. release only
 * detaches the listener and clears ready; it does not call into the subclass.
 */
package com.elvatix.adunion.mads.reward.channel;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.library.util.HandlerUtils;

/**
 * Base of the reward video channels: keeps the position, the activity and the listener, and
 * tracks whether a loaded video waits to be shown. The channel reports through listenerWrapper.
 */
public abstract class BaseRewardVideoAd {

    protected Activity activity;
    protected AdPosition adPosition;
    /**
     * It is typed as the public interface, so a subclass can pass it anywhere an
     * OnAuRewardVideoAdListener is accepted.
     */
    protected final OnAuRewardVideoAdListener listenerWrapper = new ListenerWrapper();

    private volatile OnAuRewardVideoAdListener listener;
    /**
     * It is true from a loaded report until load, show, failure or release. Clicks, close and
     * completion leave it alone.
     */
    private volatile boolean ready;

    public void load(Activity activity, AdPosition adPosition, OnAuRewardVideoAdListener listener) {
        this.activity = activity;
        this.adPosition = adPosition;
        this.listener = listener;
        // ready is reset before loadAd, so isReady answers false for the whole of the new request.
        ready = false;
        loadAd();
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        // Once the listener is null, every event still queued or yet to come is dropped.
        listener = null;
        ready = false;
    }

    protected abstract void loadAd();

    private interface Event {
        void to(OnAuRewardVideoAdListener l);
    }

    /**
     * Hands the channel's events to the listener on the main thread.
     */
    private class ListenerWrapper implements OnAuRewardVideoAdListener {

        @Override
        public void onVideoAdLoaded() {
            // ready is set before posting, so isReady is already true when the listener's callback
            // runs.
            ready = true;
            post(new Event() {
                public void to(OnAuRewardVideoAdListener l) {
                    l.onVideoAdLoaded();
                }
            });
        }

        @Override
        public void onVideoAdShow() {
            // A shown video is spent, and a new load must succeed before isReady is true again.
            ready = false;
            post(new Event() {
                public void to(OnAuRewardVideoAdListener l) {
                    l.onVideoAdShow();
                }
            });
        }

        @Override
        public void onVideoAdFailed(final String message) {
            ready = false;
            post(new Event() {
                public void to(OnAuRewardVideoAdListener l) {
                    l.onVideoAdFailed(message);
                }
            });
        }

        @Override
        public void onVideoAdClicked() {
            post(new Event() {
                public void to(OnAuRewardVideoAdListener l) {
                    l.onVideoAdClicked();
                }
            });
        }

        @Override
        public void onVideoAdClosed() {
            post(new Event() {
                public void to(OnAuRewardVideoAdListener l) {
                    l.onVideoAdClosed();
                }
            });
        }

        @Override
        public void onVideoAdComplete() {
            post(new Event() {
                public void to(OnAuRewardVideoAdListener l) {
                    l.onVideoAdComplete();
                }
            });
        }

        private void post(final Event event) {
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the task runs, so an event that comes after
                    // release reaches no one. A call made on the main thread runs at once.
                    OnAuRewardVideoAdListener l = listener;
                    if (l != null) {
                        event.to(l);
                    }
                }
            });
        }
    }
}
