/*
 * Forwards the personalization switch to the MBridge SDK's do-not-track status, skipping it with a
 * log entry when the SDK class is missing at runtime.
 */
package com.elvatix.adunion.mads.personalize.channel;

import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.elvatix.adunion.mads.personalize.api.IPersonalizeApi;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ReflectionUtils;

public class MobvistaPersonalize implements IPersonalizeApi {

    private static final String CLASS_NAME = "com.mbridge.msdk.MBridgeSDK";

    @Override
    public void setPersonalizeEnabled(boolean enabled) {
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            LogUtils.flog(String.format("can not find the class: %s", CLASS_NAME));
            return;
        }
        // The flag is inverted: enabling personalization clears do-not-track, disabling it sets
        // it.
        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(!enabled);
    }

}
