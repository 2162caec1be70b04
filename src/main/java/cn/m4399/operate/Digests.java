package cn.m4399.operate;

/**
 * The digest of a text, as {@link HashUtils} makes it.
 */
public final class Digests {
    private Digests() {
    }

    public static String digest(String text) {
        return HashUtils.hash(text);
    }
}
