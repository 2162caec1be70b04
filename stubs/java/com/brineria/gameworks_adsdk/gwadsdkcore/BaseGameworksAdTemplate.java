// Stands in for the Gameworks host SDK (gwadsdkcore): the base class of its ad plug-ins, holding the
// configuration that the host sets for each plug-in; only what GWADSDK_m4399 calls.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseGameworksAdTemplate {
    public static final String APPID = "appid";
    public static final String INST_PRIORITY = "inst_priority";
    public static final String VIDEO_PRIORITY = "video_priority";
    public static final String BANNER_PRIORITY = "banner_priority";
    public static final String INST_SCENE_ID = "inst_sceneid";
    public static final String VIDEO_SCENE_ID = "video_sceneid";
    public static final String BANNER_SCENE_ID = "banner_sceneid";

    private static final Map<String, String> config = new HashMap<>();

    /** The host's part: sets (or, with null, removes) one configuration value of a plug-in. */
    public static void setConfig(String pluginName, String key, String value) {
        if (value == null) config.remove(pluginName + "." + key);
        else config.put(pluginName + "." + key, value);
    }

    private static String get(String pluginName, String key) {
        return config.get(pluginName + "." + key);
    }

    private static int getInt(String pluginName, String key, int defaultValue) {
        String value = get(pluginName, key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public static String getAppid(String pluginName) {
        return get(pluginName, APPID);
    }

    public static int getInstAdPriority(String pluginName, int defaultValue) {
        return getInt(pluginName, INST_PRIORITY, defaultValue);
    }

    public static int getVideoAdPriority(String pluginName, int defaultValue) {
        return getInt(pluginName, VIDEO_PRIORITY, defaultValue);
    }

    public static int getBannerAdPriority(String pluginName, int defaultValue) {
        return getInt(pluginName, BANNER_PRIORITY, defaultValue);
    }

    public static String getInstSceneID(String pluginName) {
        return get(pluginName, INST_SCENE_ID);
    }

    public static String getVideoSceneID(String pluginName) {
        return get(pluginName, VIDEO_SCENE_ID);
    }

    public static String getBannerSceneID(String pluginName) {
        return get(pluginName, BANNER_SCENE_ID);
    }
}
