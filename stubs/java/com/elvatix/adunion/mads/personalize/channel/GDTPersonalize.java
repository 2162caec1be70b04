// Stand-in for the ad union's GDT channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.personalize.channel;

import com.elvatix.adunion.mads.personalize.api.IPersonalizeApi;
import com.elvatix.library.util.LogUtils;

/**
 * Stand-in for the ad union's GDT personalisation channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class GDTPersonalize implements IPersonalizeApi {

    @Override
    public void setPersonalizeEnabled(boolean enabled) {
        LogUtils.flog("can not find the GDT SDK");
    }
}
