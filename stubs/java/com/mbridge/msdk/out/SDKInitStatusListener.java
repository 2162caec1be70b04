// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's init listener.
 */
public interface SDKInitStatusListener {

    void onInitSuccess();

    void onInitFail(String msg);
}
