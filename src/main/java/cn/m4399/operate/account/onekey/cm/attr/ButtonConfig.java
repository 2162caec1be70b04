package cn.m4399.operate.account.onekey.cm.attr;

/**
 * The login button of the operator's login page.
 */
class ButtonConfig {
    /**
     * Size in sp and colour as ARGB; both margins default to 0.
     */
    String text = "";
    int textSize = 16;
    int textColor = 0xFFFFFFFF;
    int marginLeft;
    int marginRight;
}
