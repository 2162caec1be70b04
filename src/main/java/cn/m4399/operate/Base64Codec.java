package cn.m4399.operate;

import android.util.Base64;

/**
 * Base64 of bytes, with the flags of {@link Base64}.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    /**
     * android.util.Base64 throws IllegalArgumentException on input it cannot decode.
     */
    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
