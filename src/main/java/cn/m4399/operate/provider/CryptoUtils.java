package cn.m4399.operate.provider;

import java.util.Arrays;

import cn.m4399.operate.AesCipher;
import cn.m4399.operate.support.Logger;

/**
 * Encrypts a text with a given key the way {@link AesCipher} does (AES/CBC, its IV, hex output);
 * the key's UTF-8 bytes are cut or padded with zeros to 16.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static String encrypt(String key, String text) {
        try {
            // A 3-byte key gets 13 zero bytes; a 20-byte key loses its last 4.
            byte[] raw = Arrays.copyOf(key.getBytes("UTF-8"), 16);
            return AesCipher.bytesToHex(AesCipher.encryptBytes(raw, text.getBytes("UTF-8")));
        } catch (Exception e) {
            // Any failure, a null key or text included, ends as null.
            Logger.warn("Encrypt failed: %s", e);
            return null;
        }
    }
}
