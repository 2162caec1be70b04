/*
 * Loads and shows a splash ad in one step through the MBridge SDK's MBSplashHandler, mapping its
 * load and show callbacks onto the splash listener events. loadAd builds a new handler each time,
 * sets a timeout and a logo view, registers both listeners and then calls loadAndShow with the
 * base class's container. The lifecycle methods forward resume, pause and destroy to the handler
 * once it exists, and do nothing before loadAd has created one.
 */
package com.elvatix.adunion.mads.splash.channel;

import android.widget.Button;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.elvatix.adunion.exception.AdUnionErrorCode;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ReflectionUtils;

public class MobSplash extends BaseSplash {
    private static final String TAG = MobSplash.class.getSimpleName();
    private static final String CLASS_NAME = "com.mbridge.msdk.out.MBSplashHandler";

    /**
     * Replaced on every loadAd, so the lifecycle methods act on the handler created most recently.
     */
    private MBSplashHandler mbSplashHandler;

    @Override
    protected void loadAd() {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            listenerWrapper.onSplashLoadFailed(AdUnionErrorCode.getAdLoadFailedMessage("Splash", AdUnionErrorCode.getPlatformNoAd(CLASS_NAME)));
            return;
        }

        LogUtils.flog(TAG, "load unityId = " + adPosition.positionId);

        mbSplashHandler = new MBSplashHandler(this.activity, adPosition.placementId, adPosition.positionId);
        mbSplashHandler.setLoadTimeOut(30L);
        // A plain text Button made with the activity as its context serves as the logo view, sized
        // 100 by 100.
        Button button = new Button(this.activity);
        button.setText("Mintegral");
        mbSplashHandler.setLogoView(button, 100, 100);
        mbSplashHandler.setSplashLoadListener(new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds, int reqType) {

            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg, int reqType) {
                String message = AdUnionErrorCode.getAdLoadFailedMessage("Splash", errorMsg);
                LogUtils.flog(TAG, message);
                listenerWrapper.onSplashLoadFailed(message);
            }

            @Override
            public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean support) {

            }
        });
        mbSplashHandler.setSplashShowListener(new MBSplashShowListener() {
            @Override
            public void onShowFailed(MBridgeIds mBridgeIds, String errorMsg) {
                // Show failures go through the same load-failed event and message format, so
                // callers see a single failure path.
                String message = AdUnionErrorCode.getAdLoadFailedMessage("Splash", errorMsg);
                LogUtils.flog(TAG, message);
                listenerWrapper.onSplashLoadFailed(message);
            }

            @Override
            public void onShowSuccessed(MBridgeIds mBridgeIds) {
                listenerWrapper.onSplashExposure();
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                listenerWrapper.onSplashClicked();
            }

            @Override
            public void onDismiss(MBridgeIds mBridgeIds, int type) {
                listenerWrapper.onSplashDismissed();
            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdTick(MBridgeIds mBridgeIds, long time) {
                LogUtils.i(TAG, "====================onAdTick");
            }
        });

        // This call comes last so that both listeners are registered before loading; the ad is
        // shown in container as soon as it loads, without a separate show step.
        mbSplashHandler.loadAndShow(container);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        // The null check lets lifecycle calls arrive before loadAd, or after loadAd returned early
        // because the SDK class was missing.
        if (mbSplashHandler != null){
            mbSplashHandler.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mbSplashHandler != null){
            mbSplashHandler.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mbSplashHandler != null){
            mbSplashHandler.onDestroy();
        }
    }

    @Override
    public void onRestart() {

    }

}
