/*
 * Shows an MBridge banner for one ad position and relays the SDK's callbacks to an
 * OnAuBannerAdListener. loadBanner stores the activity and listener. It stops early with
 * onBannerFailed when there is no valid activity or ReflectionUtils reports the MBBannerView class
 * missing. Otherwise loadAd builds or reuses the view and starts a load with this object as the
 * SDK listener. The load, click and close callbacks then read the shared bannerView, listener and
 * inherited adPosition. onDestroy clears bannerView, activity and listener, so later load and
 * click callbacks find no listener and report nothing.
 */
package com.elvatix.adunion.mads.banner.channel;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.elvatix.adunion.core.stat.StatUtils;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.library.util.AppUtils;
import com.elvatix.library.util.HandlerUtils;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.Preconditions;
import com.elvatix.library.util.ReflectionUtils;

/**
 * @Description: Mobvista的Banner广告
 */
public class MobBanner extends BaseBanner implements BannerAdListener {

    private static final String TAG = MobBanner.class.getSimpleName();
    private static final String CLASS_NAME = "com.mbridge.msdk.out.MBBannerView";

    private MBBannerView bannerView;
    private Activity activity;
    private OnAuBannerAdListener listener;

    @Override
    protected void loadBanner(OnAuBannerAdListener listener) {
        this.activity = getValidActivity();
        this.listener = listener;

        if (activity == null) {
            listener.onBannerFailed(AdUnionErrorCode.getAdLoadFailedMessage("Banner", "Activity is null"));
            return;
        }

        // Checked before loadAd, so no MBridge view is created when the class is reported missing;
        // the failure message names that class.
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            if (Preconditions.checkObjectNotNull(listener)) {
                listener.onBannerFailed(AdUnionErrorCode.getAdLoadFailedMessage("Banner", AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            }
            return;
        }
        loadAd();
    }

    private void loadAd() {
        // The view is created once and reused until it is closed or destroyed; later loads only
        // re-init and reload it.
        if (bannerView == null) {
            bannerView = new MBBannerView(activity);
            // The layout size and the BannerSize below both use 320 x 50; dip2px converts the
            // layout size from dp to pixels for this activity.
            RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
                    AppUtils.dip2px(activity, 320), AppUtils.dip2px(activity, 50));
            bannerView.setLayoutParams(bannerViewParams);
        }
        LogUtils.flog(TAG, "load unityId = " + adPosition.positionId);
        // Runs on every load, so a reused view picks up the current adPosition ids and this
        // listener again.
        bannerView.init(new BannerSize(4, 320, 50), adPosition.placementId, adPosition.positionId);
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setRefreshTime(0);
        bannerView.setBannerAdListener(this);
        bannerView.load();
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            // Released and dropped so the next loadAd creates a fresh view; clearing listener
            // stops later load and click callbacks from reporting.
            bannerView.release();
            bannerView = null;
        }
        activity = null;
        listener = null;
    }

    @Override
    public void onLoadFailed(MBridgeIds mbridgeIds, String errorMsg) {
        String message = AdUnionErrorCode.getAdLoadFailedMessage("Banner", errorMsg);
        LogUtils.flog(TAG, message);
        if (Preconditions.checkObjectNotNull(listener)) {
            listener.onBannerFailed(message);
        }
    }
    @Override
    public void onLoadSuccessed(MBridgeIds mbridgeIds) {
        // Posted to the main thread; the listener is read when the task runs, so if onDestroy has
        // cleared it by then, neither onBannerLoaded nor the show statistic happens.
        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (Preconditions.checkObjectNotNull(listener)) {
                    listener.onBannerLoaded(bannerView);
                    StatUtils.statAdShowEvent(adPosition, "1");
                }
            }
        });
    }

    /**
     * 统计点击
     */
    @Override
    public void onClick(MBridgeIds mbridgeIds) {
        // The click statistic is recorded only when a listener is attached, together with
        // onBannerClicked.
        if (Preconditions.checkObjectNotNull(listener)) {
            listener.onBannerClicked();
            StatUtils.statAdClickEvent(adPosition, "1");
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds mbridgeIds) {

    }

    @Override
    public void showFullScreen(MBridgeIds mbridgeIds) {

    }

    @Override
    public void closeFullScreen(MBridgeIds mbridgeIds) {

    }

    @Override
    public void onCloseBanner(MBridgeIds mbridgeIds) {
        // Released and detached; the field is cleared, so the next loadAd builds a new view.
        bannerView.release();
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
        if (Preconditions.checkObjectNotNull(listener)) {
            listener.onBannerClosed();
        }
    }

    @Override
    public void onLogImpression(MBridgeIds mbridgeIds) {

    }
}
