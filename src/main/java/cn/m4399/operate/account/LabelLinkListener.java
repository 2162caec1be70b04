package cn.m4399.operate.account;

import android.view.View;

/**
 * An extra button of the one-key login page: it opens its login page instead.
 */
class LabelLinkListener implements View.OnClickListener {
    final LoginValidateCallback callback;
    final String url;

    LabelLinkListener(LoginValidateCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Opens the url with the activity and login manager of the callback it was made with.
        callback.loginManager.openWebPage(callback.activity, url);
    }
}
