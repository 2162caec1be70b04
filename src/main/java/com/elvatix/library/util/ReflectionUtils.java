package com.elvatix.library.util;

public class ReflectionUtils {

    /**
     * True when the named class cannot be loaded, e.g. when an ad network's SDK is not bundled.
     */
    public static boolean isClassNotExists(String className) {
        try {
            Class.forName(className);
            return false;
        } catch (Throwable e) {
            return true;
        }
    }
}
