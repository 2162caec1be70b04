package cn.m4399.operate.account.onekey.cm.attr;

import cn.m4399.operate.PrivacyStyle;

/**
 * The privacy statement of the operator's login page: its text and up to four links.
 */
class PrivacyConfig {
    String text = "";
    int textSize = 12;
    int baseColor = 0xFF666666;
    int bottomMargin = 16;
    private PrivacyStyle style;

    /**
     * Call before name, url or linkColor, which read the style; textSize and bottomMargin are
     * kept.
     */
    void apply(PrivacyStyle style) {
        this.style = style;
        text = style.text();
        baseColor = style.baseColor();
    }

    String name(int link) {
        // Indexes past the style's links give an empty string.
        return link < style.links() ? style.name(link) : "";
    }

    String url(int link) {
        return link < style.links() ? style.url(link) : "";
    }

    int linkColor() {
        return style.linkColor();
    }

    int marginBottom() {
        return bottomMargin;
    }
}
