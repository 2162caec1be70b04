package cn.m4399.operate;

/**
 * Turns a preference key into the name it is stored under: its SHA-1, so the store is read
 * through {@link SpHelper} alone.
 */
public final class KeyEncoder {
    private KeyEncoder() {
    }

    public static String encode(String key) {
        String hash = Sha1Util.sha1(key);
        // Without a hash, the key is stored under its own name.
        return hash == null ? key : hash;
    }
}
