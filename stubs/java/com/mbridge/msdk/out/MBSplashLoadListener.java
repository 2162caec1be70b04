// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's splash load listener.
 */
public interface MBSplashLoadListener {

    void onLoadSuccessed(MBridgeIds mBridgeIds, int reqType);

    void onLoadFailed(MBridgeIds mBridgeIds, String errorMsg, int reqType);

    void isSupportZoomOut(MBridgeIds mBridgeIds, boolean support);
}
