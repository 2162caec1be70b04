package com.elvatix.adunion.core.model;

/**
 * A platform of the app's configuration: its code ("1", "3", "5") and the app id and secret the
 * app has on that platform.
 */
public class PlatformData {

    public String name;
    public String appId;
    /**
     * Passed whole to IInitializeSdkApi.init, together with name and appId.
     */
    public String appSecret;
}
