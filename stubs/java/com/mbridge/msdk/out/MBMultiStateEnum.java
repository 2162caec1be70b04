// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk.out;

/**
 * Stand-in for the MBridge SDK's on/off state of a native ad's controls.
 */
public enum MBMultiStateEnum {
    positive,
    negative
}
