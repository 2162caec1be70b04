// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.mbridge.msdk.StandInNetwork;

/**
 * Stand-in for the MBridge SDK's banner view (see StandInNetwork): a load fills it with a plain
 * placeholder banner, with a close control when allowed, and reports to its listener. A released
 * view loads no more.
 */
public class MBBannerView extends FrameLayout {

    private MBridgeIds ids;
    private boolean allowClose;
    private int refreshTime;
    private BannerAdListener listener;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    /**
     * The size is ignored here, and the placeholder fills the view as it is laid out, unlike
     * MBridge, which sizes the banner by it.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowClose = allow;
    }

    /** Seconds between banner rotations; 0 keeps the banner. */
    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final MBridgeIds loadIds = ids;
        final String error = released ? "view released" : StandInNetwork.loadError(loadIds == null ? null : loadIds.unitId);
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                final BannerAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (error != null) {
                    l.onLoadFailed(loadIds, error);
                    return;
                }
                removeAllViews();
                addView(StandInNetwork.placeholder(getContext(), "Ad", Color.rgb(30, 110, 60), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onClick(loadIds);
                    }
                }));
                if (allowClose) {
                    StandInNetwork.addCloseButton(MBBannerView.this, "X", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            l.onCloseBanner(loadIds);
                        }
                    });
                }
                l.onLoadSuccessed(loadIds);
                l.onLogImpression(loadIds);
                if (refreshTime > 0) {
                    StandInNetwork.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == l) {
                                load();
                            }
                        }
                    }, refreshTime * 1000L);
                }
            }
        });
    }

    public void release() {
        released = true;
        listener = null;
        removeAllViews();
    }
}
