/*
 * Reports non-null as a boolean instead of throwing on null.
 */
package com.elvatix.library.util;

public class Preconditions {

    public static boolean checkObjectNotNull(Object object) {
        return object != null;
    }
}
