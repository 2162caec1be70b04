package cn.m4399.operate;

import java.util.regex.Pattern;

/**
 * The form of an activation code (CDK): 6 to 32 letters and digits.
 */
public class CdkFormat {
    /**
     * matches() needs the whole text to fit. For example "ABC123" passes, while "ABC-123" and the
     * five-letter "ABC12" fail.
     */
    private static final Pattern CDK = Pattern.compile("[A-Za-z0-9]{6,32}");

    private CdkFormat() {
    }

    public static boolean matches(String text) {
        // A null text does not match.
        return text != null && CDK.matcher(text).matches();
    }
}
