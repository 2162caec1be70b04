package cn.m4399.operate.provider;

/**
 * The session under the name some pages use for it.
 */
public class SdkProvider {
    /**
     * Both only delegate, so this and SdkSession always share one session.
     */
    public static SdkSession getInstance() {
        return SdkSession.getInstance();
    }

    public static String getSdkVersion() {
        return SdkSession.getSdkVersion();
    }
}
