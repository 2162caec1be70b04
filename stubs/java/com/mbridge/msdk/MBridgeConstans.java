// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk;

/**
 * Stand-in for the MBridge SDK's constants: only the debug switch the ad union sets.
 */
public class MBridgeConstans {

    public static boolean DEBUG = false;
}
