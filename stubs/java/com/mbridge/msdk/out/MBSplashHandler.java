// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mbridge.msdk.StandInNetwork;

/**
 * Stand-in for the MBridge SDK's splash handler (see StandInNetwork): loadAndShow puts a plain
 * placeholder splash with the logo view and a skip control into the container; it counts down
 * five seconds (paused while the activity is paused) and is dismissed at the end or on skip.
 */
public class MBSplashHandler {

    private static final int DISMISS_SKIPPED = 1;
    private static final int DISMISS_TIMEOUT = 2;
    private static final int SECONDS = 5;

    private final Context context;
    private final MBridgeIds ids;
    private long loadTimeOut;
    private View logoView;
    private int logoWidth;
    private int logoHeight;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private FrameLayout splash;
    private boolean paused;

    public MBSplashHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    /** Seconds a load may take; the network here answers at once. */
    public void setLoadTimeOut(long seconds) {
        // The timeout is stored but never read here, so a load never times out in this stub; the
        // real SDK reports a failed load once this many seconds pass.
        loadTimeOut = seconds;
    }

    public void setLogoView(View view, int width, int height) {
        logoView = view;
        logoWidth = width;
        logoHeight = height;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void loadAndShow(final ViewGroup container) {
        final String error = StandInNetwork.loadError(ids.unitId);
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    loadListener.onLoadFailed(ids, error, 1);
                    return;
                }
                loadListener.onLoadSuccessed(ids, 1);
                if (container == null) {
                    showListener.onShowFailed(ids, "container is null");
                    return;
                }
                show(container);
            }
        });
    }

    private void show(final ViewGroup container) {
        splash = new FrameLayout(context);
        splash.addView(StandInNetwork.placeholder(context, "Splash ad", Color.rgb(120, 40, 90), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListener.onAdClicked(ids);
            }
        }));
        if (logoView != null) {
            splash.addView(logoView, new FrameLayout.LayoutParams(logoWidth, logoHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        StandInNetwork.addCloseButton(splash, "Skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(DISMISS_SKIPPED);
            }
        });
        container.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showListener.onShowSuccessed(ids);
        tick(splash, SECONDS);
    }

    private void tick(final FrameLayout shown, final int secondsLeft) {
        if (shown != splash) {
            return;
        }
        if (secondsLeft == 0) {
            dismiss(DISMISS_TIMEOUT);
            return;
        }
        showListener.onAdTick(ids, secondsLeft * 1000L);
        StandInNetwork.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(shown, paused ? secondsLeft : secondsLeft - 1);
            }
        }, 1000);
    }

    private void dismiss(int type) {
        if (splash == null) {
            return;
        }
        remove();
        showListener.onDismiss(ids, type);
    }

    private void remove() {
        if (splash != null && splash.getParent() != null) {
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
        splash = null;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        remove();
    }
}
