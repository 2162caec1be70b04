package cn.m4399.operate.account.onekey.cm.attr;

import android.graphics.Color;

/**
 * The title bar of the operator's login page; its text is dark or light to read on the bar.
 */
class TitleConfig {
    int barColor;
    int textColor;

    void applyBarColor(int color) {
        barColor = color;
        // Rec. 601 weights on 0 to 255. Yellow (255,255,0) gives about 226, so dark text; pure red
        // gives about 76, so white.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        textColor = luminance > 160 ? 0xFF333333 : 0xFFFFFFFF;
    }
}
