/*
 * Creates the SDK initializer for an ad platform. createApi maps the platform name through
 * sChannelAdMap to a class name. createPlatformInstance then returns the cached instance for that
 * name, or builds one reflectively through internalCreate and caches it. Repeated calls for one
 * platform therefore share one initializer. Every exception is caught in createApi, logged, and
 * turned into a null result.
 */
package com.elvatix.adunion.mads.initialize;

import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.mads.initialize.api.IInitializeSdkApi;
import com.elvatix.adunion.mads.initialize.channel.GDTInitialize;
import com.elvatix.adunion.mads.initialize.channel.MobvistaInitialize;
import com.elvatix.adunion.mads.initialize.channel.TouTiaoInitialize;
import com.elvatix.library.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * @ProjectName: adunion
 * @Description: 创建对应渠道的初始化
 */
public class InitializeFactory {

    private static final String TAG = "InitializeFactory";

    /**
     * 初始化类名 <=> 对应的初始化实例
     */
    private static Map<String, IInitializeSdkApi> platformCache = new WeakHashMap<>();

    /**
     * 渠道 <=> 对应的初始化类名
     */
    private static Map<String, String> sChannelAdMap = new HashMap<>();

    static {
        sChannelAdMap.put("1", GDTInitialize.class.getName());
        sChannelAdMap.put("3", MobvistaInitialize.class.getName());
        sChannelAdMap.put("5", TouTiaoInitialize.class.getName());
    }

    private InitializeFactory() {}

    private static class Inner {
        public static final InitializeFactory INSTANCE = new InitializeFactory();
    }

    public static InitializeFactory getInstance() {
        return Inner.INSTANCE;
    }

    public IInitializeSdkApi createApi(PlatformData platformData) {
        if (platformData == null) {
            return null;
        }
        IInitializeSdkApi initializeSdkApi = null;
        try {
            // An unknown name gives null here; internalCreate then fails in Class.forName with a
            // NullPointerException, and the catch turns that into a null return.
            String channelClassName = sChannelAdMap.get(platformData.name);
            initializeSdkApi = createPlatformInstance(channelClassName);
            LogUtils.i(TAG, "InitializeSDK instantiate success channelClassName = " + channelClassName);
        } catch (Exception e) {
            LogUtils.e(TAG, "InitializeSDK instantiate failed," + e.getMessage());
        }

        return initializeSdkApi;
    }

    private IInitializeSdkApi createPlatformInstance(String channelClassName) throws Exception {
        IInitializeSdkApi initializeSdkApi;
        // On a cache miss the instance is built and stored; on a hit the stored instance is
        // returned without calling internalCreate.
        if (platformCache.get(channelClassName) == null) {
            initializeSdkApi = internalCreate(channelClassName, IInitializeSdkApi.class);
            platformCache.put(channelClassName, initializeSdkApi);
        } else {
            initializeSdkApi = platformCache.get(channelClassName);
        }
        return initializeSdkApi;
    }

    /**
     * 根据adClass，apiClazz类型，获取对应的api
     *
     * @param adClassName 广告类名
     * @param clazz       api类型
     */
    protected IInitializeSdkApi internalCreate(String adClassName, Class<IInitializeSdkApi> clazz) throws Exception {
        Class<?> clazzAd = Class.forName(adClassName);
        // asSubclass throws ClassCastException when the class does not implement the api type, and
        // getDeclaredConstructor requires a no-argument constructor.
        Constructor<?> constructor = clazzAd.asSubclass(clazz).getDeclaredConstructor();
        // Lets a non-public no-argument constructor be invoked.
        constructor.setAccessible(true);
        return (clazz.cast(constructor.newInstance()));
    }
}
