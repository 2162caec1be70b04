/*
 * Starts the MBridge SDK with a platform's app id and secret. init returns quietly when the SDK
 * class is reported missing or platformData is null. Otherwise it copies the debug flag into
 * MBridgeConstans, builds the configuration map and hands it to sdk.init with a listener. The
 * outcome only reaches the log; the caller gets no result.
 */
package com.elvatix.adunion.mads.initialize.channel;

import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.elvatix.adunion.core.SDKConfiguration;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.mads.initialize.api.IInitializeSdkApi;
import com.elvatix.library.util.LogUtils;
import com.elvatix.library.util.ReflectionUtils;

import java.util.Map;

/**
 * @ProjectName: adunion
 * @Description: Mobvista初始化
 */
public class MobvistaInitialize implements IInitializeSdkApi {

    private static final String TAG = MobvistaInitialize.class.getSimpleName();
    private static final String CLASS_NAME = "com.mbridge.msdk.MBridgeSDK";

    @Override
    public void init(Context context, PlatformData platformData) {
        // Checked first, so no MBridge type is used when the SDK class is reported missing.
        if (ReflectionUtils.isClassNotExists(CLASS_NAME)) {
            LogUtils.flog(TAG, String.format("can not find the class: %s", CLASS_NAME));
            return;
        }

        if (platformData == null) {
            LogUtils.flog(TAG, "platformData = null");
            return;
        }

        LogUtils.flog(TAG, platformData.appId);

        final MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // Read at call time, so SDKConfiguration.setDebug must run before this init for its value
        // to apply.
        MBridgeConstans.DEBUG = SDKConfiguration.getDebug();
        Map<String, String> sdkMap = sdk.getMBConfigurationMap(platformData.appId, platformData.appSecret);
        sdk.init(sdkMap, context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                LogUtils.flog(TAG, "onInitSuccess");
            }

            @Override
            public void onInitFail(String msg) {
                LogUtils.flog(TAG,"onInitFail：msg = " + msg);
            }
        });
    }

}
