package com.elvatix.adunion.mads.base;

import com.elvatix.adunion.core.model.AdPosition;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the ad factories: creates a position's channel by class name and keeps one channel
 * instance per union key until it is removed.
 */
public abstract class AbstractAdFactory<T> {

    private final Map<String, T> positionCache = new HashMap<>();

    public abstract T createApi(AdPosition adPosition);

    /**
     * Returns the cached channel for the key. Otherwise it loads adClassName, which must subclass
     * clazz and have a no-argument constructor.
     */
    protected synchronized T newPositionInstance(String unionKey, String adClassName, Class<T> clazz) throws Exception {
        T api = positionCache.get(unionKey);
        if (api == null) {
            Constructor<?> constructor = Class.forName(adClassName).asSubclass(clazz).getDeclaredConstructor();
            // Lets channel classes keep a private constructor.
            constructor.setAccessible(true);
            api = clazz.cast(constructor.newInstance());
            positionCache.put(unionKey, api);
        }
        return api;
    }

    public synchronized void removeApi(String unionKey) {
        // The next newPositionInstance for this key builds a fresh channel.
        positionCache.remove(unionKey);
    }
}
