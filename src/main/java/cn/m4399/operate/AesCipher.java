/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns upper-case hex, and turns such
 * hex back into text. encrypt and decryptFromHex both take the key from getKey and the IV from
 * getIv, so the two directions match only while those methods return the same bytes on each call.
 * Failures in either direction are logged and come back as null, not as an exception.
 */
package cn.m4399.operate;

import android.util.Base64;

import cn.m4399.operate.support.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {


    /**
     * 加密
     *
     * @return 获取加密后字符串
     */
    public static String encrypt(String source) {
        // 加密，返回字节数组
        byte[] encrypted = null;

        try {
            // getBytes uses the platform default charset, and decryptFromHex rebuilds the string
            // with the same default, so a round trip on one device returns the same text.
            encrypted = encryptBytes(getKey(), source.getBytes());
        } catch (Exception e) {
            Logger.warn("Encrypt failed: %s", e);
        }
        if (encrypted != null) {
            // Each byte becomes two hex digits, so a 16-byte ciphertext gives a 32-character
            // string.
            return bytesToHex(encrypted);
        }

        return null;
    }

    /**
     * 解密
     */
    public static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        IvParameterSpec iv = new IvParameterSpec(getIv());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        byte[] original = cipher.doFinal(encrypted);
        return original;
    }

    /**
     * 解密16进制字符
     * HEX解码
     */
    public static String decryptFromHex(String hexStr) {
        byte[] keyarray = null;
        try {
            keyarray = getKey();
            // hexToBytes does no checking; a pair that is not hex throws NumberFormatException,
            // which the catch below turns into a logged null.
            byte[] bb = hexToBytes(hexStr);

            byte[] bytes = decryptBytes(keyarray, bb);
            return new String(bytes);

        } catch (Exception e) {
            Logger.warn("Decrypt failed: %s", e);
        }
        return null;
    }


    /**
     * 解码并还原IV，失败时返回全零IV
     */
    public static byte[] getIv() {
        try {
            byte[] bytes = Base64Codec.decode("IUQSvE6r1TfFPdPEjfklLw==".getBytes("UTF-8"), Base64.NO_WRAP);
            if (null != bytes)
                return KeyMasker.unmask(bytes);
        } catch (Exception e) {

        }
        // Reached when decoding or unmasking throws or decode returns null; the caller then gets a
        // fresh 16-byte array of zeros.
        return new byte[16];
    }


    /**
     * 还原密钥
     */
    public static byte[] getKey() throws Exception {
        // The fixed 16-byte array goes through KeyMasker.unmask, and its result becomes the AES
        // key; cipher init throws unless that key is 16, 24 or 32 bytes long.
        byte[] k4399 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return KeyMasker.unmask(k4399);
    }

    /**
     * 加密字节数据
     *
     * @throws Exception
     */
    public static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // 使用CBC模式，需要一个向量iv，可增加加密算法的强度
        IvParameterSpec iv = new IvParameterSpec(getIv());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // PKCS5 pads to whole 16-byte blocks, so a 3-byte input encrypts to 16 bytes and a 16-byte
        // input to 32.
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * HEX字符串转byte
     *
     * @param inHex 待转换的HEX字符串
     * @return 转换后的byte
     */
    public static byte[] hexToBytes(String inHex) {
        // An odd length drops the last character: "ABC" gives count 1 and a single byte. "FF"
        // parses to 255, which byteValue turns into -1.
        int count = inHex.length() / 2;
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            int j = i * 2;
            result[i] = Integer.valueOf(inHex.substring(j, j + 2), 16).byteValue();
        }
        return result;
    }



    /**
     * bytes转十六进制字符串
     *
     * @param b 需要转换的byte
     * @return 转换后的HEX
     */
    public static String bytesToHex(byte[] b) {
        // A null array gives an empty string, not null.
        if (b == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            appendHexByte(sb, b[i]);
        }
        return sb.toString();
    }


    /**
     * 追加byte至StringBuffer
     *
     * @param buffer
     * @param b
     */
    public static void appendHexByte(StringBuffer buffer, byte b) {
        // 追加高四位
        buffer.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F));
        // 追加低四位
        buffer.append("0123456789ABCDEF".charAt(b & 0x0F));
    }
}
