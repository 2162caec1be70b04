/*
 * Returns the lowercase hex SHA-1 of a string's UTF-8 bytes, or null for empty input or any
 * failure.
 */
package cn.m4399.operate;

import java.security.MessageDigest;

public final class Sha1Util {

    public static String sha1(String text) {
        try {
            if(TextHelper.isEmpty(text)){
                return null;
            }
            MessageDigest digest =  MessageDigest.getInstance("SHA-1");
            digest.update(text.getBytes("UTF-8"));
            byte b[] = digest.digest();
            StringBuilder sb =new StringBuilder();
            for(int i=0;i<b.length;i++){
                // Formatter treats a negative byte as unsigned, so each byte yields exactly two
                // digits and the result has 40 characters.
                sb.append(String.format("%02x",b[i]));
            }
            return sb.toString();
        } catch (Exception ex) {
        }
        return null;
    }

}
