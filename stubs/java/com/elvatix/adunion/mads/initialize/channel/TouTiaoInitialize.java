// Stand-in for the ad union's Pangle (TouTiao) channel, whose network SDK is not bundled (README, "Stand-ins").
package com.elvatix.adunion.mads.initialize.channel;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.mads.initialize.api.IInitializeSdkApi;
import com.elvatix.library.util.LogUtils;

/**
 * Stand-in for the ad union's TouTiao (Pangle) initialisation channel, whose network SDK is not bundled here: it
 * answers as the Mintegral channels do when their SDK is missing.
 */
public class TouTiaoInitialize implements IInitializeSdkApi {

    @Override
    public void init(Context context, PlatformData platformData) {
        LogUtils.flog("TouTiaoInitialize", "can not find the TouTiao (Pangle) SDK");
    }
}
