// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's splash show listener.
 */
public interface MBSplashShowListener {

    void onShowFailed(MBridgeIds mBridgeIds, String errorMsg);

    void onShowSuccessed(MBridgeIds mBridgeIds);

    void onAdClicked(MBridgeIds mBridgeIds);

    void onDismiss(MBridgeIds mBridgeIds, int type);

    void onZoomOutPlayStart(MBridgeIds mBridgeIds);

    void onZoomOutPlayFinish(MBridgeIds mBridgeIds);

    void onAdTick(MBridgeIds mBridgeIds, long millisUntilFinished);
}
