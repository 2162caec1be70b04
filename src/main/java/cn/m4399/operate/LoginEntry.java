package cn.m4399.operate;

/**
 * The one-key login page as the operator's SDK draws it: its layout, privacy text, title bar and
 * the extra views bound into it.
 */
public abstract class LoginEntry {
    /**
     * A layout resource id for the whole page.
     */
    public abstract int layoutId();

    public abstract boolean deepUnderlined();

    public abstract PrivacyStyle privacyStyle();

    public abstract int titleBarColor();

    public abstract AuthPageConfig.ExtraButton[] extension();
}
