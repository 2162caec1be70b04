/*
 * Adapts the MBridge new-interstitial handler to the shared interstitial listener. loadAd builds a
 * fresh handler, routes its callbacks to listenerWrapper and starts loading; show displays the ad
 * once the handler reports it is ready. Both entry points first check by reflection that the SDK
 * class is on the classpath, and report a load failure without touching the SDK when it is absent.
 * The handler field is the state the two calls share, so show relies on an earlier loadAd and
 * otherwise reports "not ready".
 */
package com.elvatix.adunion.mads.interstitial.channel;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.elvatix.adunion.core.stat.StatUtils;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.library.util.HandlerUtils;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ReflectionUtils;

public class MobvistaInterstitial extends BaseInterstitialAd {
    private static final String TAG = "MobvistaInterstitial";
    private static final String CLASS_NAME = "com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler";

    /**
     * Replaced on every loadAd call; it is null until the first load, and show treats null the
     * same as an ad that is not ready.
     */
    private MBNewInterstitialHandler mMBInterstitalVideoHandler;

    @Override
    protected void loadAd() {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            listenerWrapper.onInterstitialLoadFailed(AdUnionErrorCode
                    .getAdLoadFailedMessage("Interstitial",
                            AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        // Cleared before the new load because, while it is true, onResourceLoadSuccess returns
        // without notifying, so a flag left set would hide this load's success.
        reloadAfterClosedAd.set(false);
        LogUtils.flog(TAG, "load unityId = " + adPosition.positionId);
        mMBInterstitalVideoHandler = new MBNewInterstitialHandler(activity, adPosition.placementId, adPosition.positionId);
        mMBInterstitalVideoHandler.setInterstitialVideoListener(new NewInterstitialListener() {
            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                if (reloadAfterClosedAd.get()) {
                    return;
                }
                listenerWrapper.onInterstitialLoaded();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                String adLoadFailedMessage = AdUnionErrorCode.getAdLoadFailedMessage("Interstitial", "onResourceLoadFail: " + errorMsg);
                LogUtils.flog(TAG, adLoadFailedMessage);
                listenerWrapper.onInterstitialLoadFailed(adLoadFailedMessage);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                listenerWrapper.onInterstitialShow();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String systemCallBackMsg) {
                // A show failure is reported through the same load-failed callback as a resource
                // failure; the onShowFail prefix in the message is what tells them apart.
                String adLoadFailedMessage = AdUnionErrorCode.getAdLoadFailedMessage("Interstitial", "onShowFail: " + systemCallBackMsg);
                LogUtils.flog(TAG, adLoadFailedMessage);
                listenerWrapper.onInterstitialLoadFailed(adLoadFailedMessage);
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                listenerWrapper.onInterstitialComplete();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                listenerWrapper.onInterstitialClosed();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                listenerWrapper.onInterstitialClicked();
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            }
        });

        // The listener is attached before load() so that callbacks from this load reach it.
        mMBInterstitalVideoHandler.load();
        StatUtils.statAdRequestEvent(adPosition, "3");
    }

    @Override
    public void show() {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            listenerWrapper.onInterstitialLoadFailed(AdUnionErrorCode
                    .getAdLoadFailedMessage("Interstitial",
                            AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        if (mMBInterstitalVideoHandler != null && mMBInterstitalVideoHandler.isReady()) {
            // The ready check runs on the caller's thread, while the show() call itself is posted
            // to the main thread.
            HandlerUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mMBInterstitalVideoHandler.show();
                }
            });
        } else {
            listenerWrapper.onInterstitialLoadFailed(AdUnionErrorCode
                    .getAdLoadFailedMessage("Interstitial", "AD not ready now!"));
        }
    }

    @Override
    public void onDestroy() {

    }
}
