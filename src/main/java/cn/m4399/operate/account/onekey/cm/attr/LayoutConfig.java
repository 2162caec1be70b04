package cn.m4399.operate.account.onekey.cm.attr;

/**
 * Where the phone number sits on the operator's login page (dp, sp).
 */
class LayoutConfig {
    int textSize = 20;
    /**
     * ViewRegistry replaces top with the login button's top margin when it has one.
     */
    int top = 120;
    int height = 48;
    int marginLeft;
    int marginRight;
}
