// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the MBridge SDK's new-interstitial listener.
 */
public interface NewInterstitialListener {

    void onLoadCampaignSuccess(MBridgeIds mBridgeIds);

    void onResourceLoadSuccess(MBridgeIds mBridgeIds);

    void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg);

    void onAdShow(MBridgeIds mBridgeIds);

    void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo);

    void onShowFail(MBridgeIds mBridgeIds, String errorMsg);

    void onAdClicked(MBridgeIds mBridgeIds);

    void onVideoComplete(MBridgeIds mBridgeIds);

    void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo);

    void onEndcardShow(MBridgeIds mBridgeIds);
}
