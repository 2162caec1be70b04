package cn.m4399.operate.account.onekey.cm.attr;

/**
 * The window of the operator's login page: bar colours and side margin (dp).
 */
class StyleConfig {
    /**
     * ARGB colours default to 0, which is fully transparent.
     */
    int statusBarColor;
    int navigationBarColor;
    int windowMargin;
}
