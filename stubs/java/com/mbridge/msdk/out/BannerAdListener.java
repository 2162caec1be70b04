// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's banner listener.
 */
public interface BannerAdListener {

    void onLoadFailed(MBridgeIds mbridgeIds, String msg);

    void onLoadSuccessed(MBridgeIds mbridgeIds);

    void onClick(MBridgeIds mbridgeIds);

    void onLeaveApp(MBridgeIds mbridgeIds);

    void showFullScreen(MBridgeIds mbridgeIds);

    void closeFullScreen(MBridgeIds mbridgeIds);

    void onCloseBanner(MBridgeIds mbridgeIds);

    void onLogImpression(MBridgeIds mbridgeIds);
}
