/*
 * Pushes one personalization switch to the IPersonalizeApi implementation of every platform in the
 * table. Implementations are created by reflection on first use and cached per platform key, so
 * later calls reuse the same objects; all of this state is static and held in plain HashMaps with
 * no locking.
 */
package com.elvatix.adunion.mads.personalize;

import com.elvatix.adunion.mads.personalize.api.IPersonalizeApi;
import com.elvatix.adunion.mads.personalize.channel.GDTPersonalize;
import com.elvatix.adunion.mads.personalize.channel.MobvistaPersonalize;
import com.elvatix.adunion.mads.personalize.channel.TouTiaoPersonalize;
import com.elvatix.library.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class SDKPersonalizeManager {

    private static final Map<String, IPersonalizeApi> cacheMap = new HashMap<>();
    private static final Map<String, Class<? extends IPersonalizeApi>> sChannelAdMap = new HashMap<>();

    static {
        sChannelAdMap.put("1", GDTPersonalize.class);
        sChannelAdMap.put("3", MobvistaPersonalize.class);
        sChannelAdMap.put("5", TouTiaoPersonalize.class);
    }

    public static void setPersonalizeEnabled(boolean enabled){
        try {
            // HashMap key order is unspecified, and one exception ends the loop, so platforms
            // after the failing one are left unchanged on that call; a failed creation leaves no
            // cache entry and is retried on the next call.
            for (String name : sChannelAdMap.keySet()) {
                IPersonalizeApi personalizeApi = cacheMap.get(name);
                if(personalizeApi == null){
                    personalizeApi = internalCreate(sChannelAdMap.get(name));
                    cacheMap.put(name, personalizeApi);
                }
                personalizeApi.setPersonalizeEnabled(enabled);
            }
        } catch (Exception e) {
            LogUtils.flog("IPersonalizeApi instantiate failed," + e.getMessage());
        }
    }

    protected static IPersonalizeApi internalCreate(Class<? extends IPersonalizeApi> api) throws Exception {
        // setAccessible lets a private no-argument constructor be used; a class without any
        // no-argument constructor throws NoSuchMethodException, which the caller logs.
        Constructor<? extends IPersonalizeApi> declaredConstructor = api.getDeclaredConstructor();
        declaredConstructor.setAccessible(true);
        return declaredConstructor.newInstance();
    }

}
