// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's reward video listener.
 */
public interface RewardVideoListener {

    void onLoadSuccess(MBridgeIds mBridgeIds);

    void onVideoLoadSuccess(MBridgeIds mBridgeIds);

    void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg);

    void onAdShow(MBridgeIds mBridgeIds);

    void onShowFail(MBridgeIds mBridgeIds, String errorMsg);

    void onVideoAdClicked(MBridgeIds mBridgeIds);

    void onVideoComplete(MBridgeIds mBridgeIds);

    void onEndcardShow(MBridgeIds mBridgeIds);

    void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo);
}
