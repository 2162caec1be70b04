// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's reward information given when a video ad closes.
 */
public class RewardInfo {

    public final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }
}
