// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.StandInNetwork;

/**
 * Stand-in for the MBridge SDK's reward video handler (see StandInNetwork): load gets a video from
 * the network, show plays it over the activity once, and its close reports whether it was watched.
 */
public class MBRewardVideoHandler {

    private final Context context;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean loaded;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String error = StandInNetwork.loadError(ids.unitId);
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onVideoLoadFail(ids, error);
                    return;
                }
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    public void show(String userId) {
        final RewardVideoListener l = listener;
        if (!loaded) {
            l.onShowFail(ids, "no video ready");
            return;
        }
        loaded = false;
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
                l.onVideoAdClicked(ids);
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
