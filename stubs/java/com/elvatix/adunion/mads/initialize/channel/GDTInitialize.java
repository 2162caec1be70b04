// Stand-in for the ad union's GDT channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.initialize.channel;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.mads.initialize.api.IInitializeSdkApi;
import com.elvatix.library.util.LogUtils;

/**
 * Stand-in for the ad union's GDT initialisation channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class GDTInitialize implements IInitializeSdkApi {

    @Override
    public void init(Context context, PlatformData platformData) {
        LogUtils.flog("GDTInitialize", "can not find the GDT SDK");
    }
}
