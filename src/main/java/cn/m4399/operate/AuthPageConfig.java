/*
 * Holds the one-key login page's settings through chained setters and returns them through the
 * LoginEntry overrides. Those overrides supply a fixed layout, the support bar color for the title
 * bar, a privacy style built around the given text, and the extra buttons.
 */
package cn.m4399.operate;

import android.view.View;

import cn.m4399.operate.support.ResUtils;

/**
 * The one-key login page: its privacy text, whether the agreement starts checked, and extra
 * buttons by view id.
 */
public class AuthPageConfig extends LoginEntry {
    boolean agreementChecked;
    SpanText privacyText;
    /**
     * Starts as an empty array, so extension() returns no buttons rather than null unless a caller
     * sets null.
     */
    ExtraButton[] extraButtons = new ExtraButton[0];

    public AuthPageConfig setAgreementChecked(boolean checked) {
        this.agreementChecked = checked;
        return this;
    }

    public AuthPageConfig setPrivacyText(SpanText text) {
        this.privacyText = text;
        return this;
    }

    public AuthPageConfig setExtraButtons(ExtraButton[] buttons) {
        this.extraButtons = buttons;
        return this;
    }

    @Override
    public int layoutId() {
        return ResUtils.layout("m4399_ope_quick_login_page");
    }

    @Override
    public boolean deepUnderlined() {
        return false;
    }

    @Override
    public PrivacyStyle privacyStyle() {
        // Builds a new PrivacyStyle on each call. If setPrivacyText was never called, it wraps
        // null.
        return new PrivacyStyle(privacyText);
    }

    @Override
    public int titleBarColor() {
        return ResUtils.getColor(ResUtils.color("m4399_ope_support_color_bar"));
    }

    @Override
    public ExtraButton[] extension() {
        return extraButtons;
    }

    /**
     * Pairs the id of a view in the page's layout with the listener to attach to it.
     */
    public static class ExtraButton {
        final int viewId;
        final View.OnClickListener listener;

        public ExtraButton(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
