/*
 * Encodes strings for requests: URL form encoding in UTF-8, and URL-safe Base64 without line
 * breaks, also over several values joined end to end.
 */
package cn.m4399.operate;

import android.util.Base64;

import cn.m4399.operate.support.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringEncoder {
    public static String urlEncode(String string) {
        try {
            // Spaces become '+'; if UTF-8 is unsupported the input is returned unchanged.
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.warn(e.getMessage());
        }
        return string;
    }

    public static String base64Encode(CharSequence text) {
        // getBytes uses the platform default charset; URL_SAFE swaps in '-' and '_', and padding
        // is kept.
        return Base64.encodeToString(
                text.toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP
        );
    }

    public static String joinAndEncode(Object[] values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object t : values) {
            // Null elements add nothing and there is no separator, so {"a", null, 7} encodes "a7".
            String v = null == t ? "" : String.valueOf(t);
            stringBuilder.append(v);
        }

        return base64Encode(stringBuilder.toString());
    }
}
