// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.StandInNetwork;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the MBridge SDK's new-interstitial handler (see StandInNetwork): load gets a video
 * from the network, show plays it over the activity once, and its close ends the ad.
 */
public class MBNewInterstitialHandler {

    private final Context context;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        // The stub makes no network request: the fill answer is taken from StandInNetwork's local
        // flags at once and delivered on a later main-looper turn, whereas the real SDK fetches a
        // campaign over the network.
        final String error = StandInNetwork.loadError(ids.unitId);
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onResourceLoadFail(ids, error);
                    return;
                }
                listener.onLoadCampaignSuccess(ids);
                listener.onResourceLoadSuccess(ids);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        final NewInterstitialListener l = listener;
        if (!ready) {
            l.onShowFail(ids, "no video ready");
            return;
        }
        ready = false;
        boolean playing = StandInNetwork.play(context, new StandInNetwork.Playback() {
            @Override
            public void onShow() {
                l.onAdShow(ids);
            }

            @Override
            public void onComplete() {
                l.onVideoComplete(ids);
                l.onEndcardShow(ids);
            }

            @Override
            public void onClick() {
                l.onAdClicked(ids);
            }

            @Override
            public void onClose(boolean completed) {
                l.onAdClose(ids, new RewardInfo(completed));
            }
        });
        if (!playing) {
            l.onShowFail(ids, "no activity to show in");
        }
    }
}
