package cn.m4399.operate;

/**
 * The SDK's hash of a text: the lower-case hex SHA-1 of {@link Sha1Util}.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static String hash(String text) {
        // Gives exactly what Sha1Util.sha1 gives, so the values match KeyEncoder's names.
        return Sha1Util.sha1(text);
    }
}
