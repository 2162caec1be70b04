/*
 * Runs a reward video ad through the MBridge SDK's MBRewardVideoHandler and turns its callbacks
 * into listenerWrapper events. loadAd creates the handler once, attaches a listener and starts a
 * load, and show then plays the ad on that same handler. When the user closes an ad, the listener
 * queues another load on the main thread and records a request event, so the next show can reuse
 * the handler. Both entry points report a failure instead of proceeding when the SDK class cannot
 * be found at runtime.
 */
package com.elvatix.adunion.mads.reward.channel;

import android.app.Activity;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.stat.StatUtils;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.adunion.mads.reward.api.AuRewardVideoAdApi;
import com.elvatix.library.util.HandlerUtils;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.Preconditions;
import com.elvatix.library.util.ReflectionUtils;

public class MobvistaRewardVideoAd extends BaseRewardVideoAd implements AuRewardVideoAdApi {

    public static final String CLASS_NAME = "com.mbridge.msdk.out.MBRewardVideoHandler";
    private static final String TAG = MobvistaRewardVideoAd.class.getSimpleName();

    /**
     * Stays null until the first loadAd and is reused afterwards. show reports a failure while it
     * is still null, so loadAd must run first.
     */
    private MBRewardVideoHandler mRewardVideoHandler;

    @Override
    protected void loadAd() {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            listenerWrapper.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("Reward Video", AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        LogUtils.flog(TAG, "load unityId = " + adPosition.positionId);

        // The handler is only built once, so the activity and ids from the first loadAd stay bound
        // to it on later loads.
        if (mRewardVideoHandler == null) {
            mRewardVideoHandler = new MBRewardVideoHandler(activity
                    , adPosition.placementId, adPosition.positionId);
        }

        // Each loadAd attaches a new listener, which replaces the previous one, so only the latest
        // callbacks reach listenerWrapper.
        mRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                            @Override
                            public void onLoadSuccess(MBridgeIds mBridgeIds) {

                            }

                            // The loaded event is raised on video load success; the earlier
                            // onLoadSuccess callback above is ignored.
                            @Override
                            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                                listenerWrapper.onVideoAdLoaded();
                            }

                            @Override
                            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
                                String message = AdUnionErrorCode.getAdLoadFailedMessage("Reward Video", errorMsg);
                                LogUtils.flog(TAG, message);
                                listenerWrapper.onVideoAdFailed(message);
                            }

                            @Override
                            public void onAdShow(MBridgeIds mBridgeIds) {
                                listenerWrapper.onVideoAdShow();
                            }

                            // Show failures reuse the load-failed message format and the same
                            // onVideoAdFailed event, so callers cannot tell them apart from load
                            // failures.
                            @Override
                            public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
                                String message = AdUnionErrorCode.getAdLoadFailedMessage("Reward Video", errorMsg);
                                LogUtils.flog(TAG, message);
                                listenerWrapper.onVideoAdFailed(message);
                            }

                            @Override
                            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                                listenerWrapper.onVideoAdClicked();
                            }

                            @Override
                            public void onVideoComplete(MBridgeIds mBridgeIds) {
                                listenerWrapper.onVideoAdComplete();
                            }

                            @Override
                            public void onEndcardShow(MBridgeIds mBridgeIds) {

                            }

                            // The close is reported first and the reload is queued afterwards; the
                            // reward info is not passed on.
                            @Override
                            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                                listenerWrapper.onVideoAdClosed();
                                // Preload the next ad once this one is closed
                                HandlerUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The field is read when the runnable runs on the main
                                        // thread, not when it is queued.
                                        if (mRewardVideoHandler != null) {
                                            mRewardVideoHandler.load();
                                            // Each automatic reload is recorded as an ad request
                                            // event for this position.
                                            StatUtils.statAdRequestEvent(adPosition
                                                    , "5");
                                        }
                                    }
                                });
                            }
                        }
        );
        // Loading starts only after the listener is attached, so the load callbacks reach it.
        mRewardVideoHandler.load();
    }

    @Override
    public void show(Activity mobvistaActivity, AdPosition adPosition) {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            listenerWrapper.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("Reward Video", AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            return;
        }
        // A handler exists only after loadAd has run; without one an "AD not ready now!" failure
        // is reported instead of calling show.
        if (Preconditions.checkObjectNotNull(mRewardVideoHandler)) {
            mRewardVideoHandler.show("1");
        } else {
            listenerWrapper.onVideoAdFailed(AdUnionErrorCode.getAdLoadFailedMessage("Reward Video", "AD not ready now!"));
        }
    }
}
