/*
 * Inflates the game's login layout and copies a few measured values into the config objects passed
 * in, keeping each object's defaults where the layout lacks the view. Pixel sizes read from the
 * views go back to dp through px2dp.
 */
package cn.m4399.operate.account.onekey.cm.attr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.ResUtils;

/**
 * Reads the operator's login page settings from the game's login layout: the login button's text,
 * size, colour and place, and the statement's size.
 */
class ViewRegistry {
    void load(int layoutId, StyleConfig style, LayoutConfig layout, ButtonConfig button,
              ProgressConfig progress, CheckBoxConfig checkBox, PrivacyConfig privacy) {
        // Inflated without a parent only to be read; the window margin comes from the root's left
        // padding.
        View root = LayoutInflater.from(AppConfig.getContext()).inflate(layoutId, null);
        style.windowMargin = px2dp(root.getPaddingLeft());
        TextView login = root.findViewById(ResUtils.id("ct_account_login_btn"));
        // Without this button the ButtonConfig defaults and LayoutConfig.top stay, and top changes
        // only when the button's params carry margins.
        if (login != null) {
            button.text = login.getText().toString();
            button.textSize = px2dp((int) login.getTextSize());
            button.textColor = login.getCurrentTextColor();
            ViewGroup.LayoutParams params = login.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                layout.top = px2dp(((ViewGroup.MarginLayoutParams) params).topMargin);
            }
        }
        TextView statement = root.findViewById(ResUtils.id("ct_account_privacy_text"));
        if (statement != null) {
            privacy.textSize = px2dp((int) statement.getTextSize());
        }
        // Set whatever the layout holds, from the SDK's own string.
        progress.message = ResUtils.getString(ResUtils.string("m4399_ope_quick_login_progress"));
    }

    private static int px2dp(int px) {
        return ResUtils.pxToDp(px);
    }
}
