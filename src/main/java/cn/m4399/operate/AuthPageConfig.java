package cn.m4399.operate;

import android.view.View;

/**
 * The one-key login page: its privacy text, whether the agreement starts checked, and extra
 * buttons by view id.
 */
public class AuthPageConfig {
    boolean agreementChecked;
    SpanText privacyText;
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

    public static class ExtraButton {
        final int viewId;
        final View.OnClickListener listener;

        public ExtraButton(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
