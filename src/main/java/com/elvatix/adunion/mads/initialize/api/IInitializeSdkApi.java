package com.elvatix.adunion.mads.initialize.api;

import android.content.Context;

import com.elvatix.adunion.core.model.PlatformData;

/**
 * Initialises one ad platform's SDK with the app's id and secret on that platform.
 */
public interface IInitializeSdkApi {

    /**
     * platformData carries the app id and secret the platform's SDK needs.
     */
    void init(Context context, PlatformData platformData);
}
