/*
 * Carries the state of one one-key attempt: the manager, the QuickLogin instance, the activity,
 * the progress dialog, the OauthModel and the request object. If the login switch check passes it
 * starts the one-key login with OneKeyResultCallback. Otherwise it falls back to the web page
 * through validateUrlAndOpen, which dismisses the dialog.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

class LoginValidateCallback implements Callback<Void> {
    final LoginManager loginManager;
    final QuickLogin quickLogin;
    final Activity activity;
    final Dialog dialog;
    final OauthModel model;
    final OauthRequest oauthRequest;

    LoginValidateCallback(LoginManager loginManager, QuickLogin quickLogin, Activity activity, Dialog dialog, OauthModel model, OauthRequest oauthRequest) {
        this.loginManager = loginManager;
        this.quickLogin = quickLogin;
        this.activity = activity;
        this.dialog = dialog;
        this.model = model;
        this.oauthRequest = oauthRequest;
    }

    @Override
    public void onResult(AlResult<Void> r) {
        if (r.success()) {
            quickLogin.loginOneKey(new OneKeyResultCallback(this));
            return;
        }

        loginManager.validateUrlAndOpen(activity, dialog, model.webMainUrl, model.webBackupUrl, oauthRequest);
    }

    /**
     * Each link listener is bound to this attempt's state and to its own URL.
     */
    View.OnClickListener createClickListener(final String url) {
        return new LabelLinkListener(this, url);
    }
}
