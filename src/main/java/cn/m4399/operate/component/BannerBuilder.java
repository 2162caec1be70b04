package cn.m4399.operate.component;

/**
 * A {@link ToastBanner} under the name the screenshot prompt uses.
 */
public class BannerBuilder extends ToastBanner {

    /**
     * Each call returns a new banner that is not yet shown.
     */
    public static BannerBuilder obtain() {
        return new BannerBuilder();
    }
}
