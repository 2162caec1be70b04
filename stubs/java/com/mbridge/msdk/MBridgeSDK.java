// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MBridge SDK's entry (see StandInNetwork): init succeeds with an app id and key,
 * after which the network takes ad requests; keeps the do-not-track status.
 */
public class MBridgeSDK {

    private boolean doNotTrack;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context, final SDKInitStatusListener listener) {
        final boolean ok = context != null && !TextUtils.isEmpty(configuration.get("appId"))
                && !TextUtils.isEmpty(configuration.get("appKey"));
        StandInNetwork.setInitialized(ok);
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail("app id or app key is empty");
                }
            }
        });
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        this.doNotTrack = doNotTrack;
    }

    public boolean isDoNotTrack() {
        return doNotTrack;
    }
}
