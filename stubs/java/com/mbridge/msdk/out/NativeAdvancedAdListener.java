// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's advanced native ad listener.
 */
public interface NativeAdvancedAdListener {

    void onLoadFailed(MBridgeIds mBridgeIds, String error);

    void onLoadSuccessed(MBridgeIds mBridgeIds);

    void onLogImpression(MBridgeIds mBridgeIds);

    void onClick(MBridgeIds mBridgeIds);

    void onLeaveApp(MBridgeIds mBridgeIds);

    void showFullScreen(MBridgeIds mBridgeIds);

    void closeFullScreen(MBridgeIds mBridgeIds);

    void onClose(MBridgeIds mBridgeIds);
}
