package cn.m4399.operate;

import java.util.Arrays;

/**
 * Gives the key bytes that {@link AesCipher} uses. The SDK's mask of its keys is not part of this
 * code, so the bytes are used as they are given.
 */
public final class KeyMasker {
    private KeyMasker() {
    }

    /**
     * Returns a new array, so a caller that changes it leaves the given bytes untouched. A null
     * input throws.
     */
    public static byte[] unmask(byte[] masked) {
        return Arrays.copyOf(masked, masked.length);
    }
}
