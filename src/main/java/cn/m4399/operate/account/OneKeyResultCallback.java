/*
 * Receives the outcome of a one-key login for the attempt held by LoginValidateCallback. On
 * success it shows the login page with links for the label's left and right URLs. On failure it
 * reports through onUserValidated with code 26. The progress dialog is dismissed in both cases.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.account.onekey.main.QuickLoginLabels;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

class OneKeyResultCallback implements Callback<QuickLoginLabels.LabelEntry> {
        final LoginValidateCallback validateCallback;

        OneKeyResultCallback(LoginValidateCallback validateCallback) {
            this.validateCallback = validateCallback;
        }

        @Override
        public void onResult(AlResult<QuickLoginLabels.LabelEntry> r) {
            final LoginValidateCallback callback = this.validateCallback;
            if (r.success()) {
                QuickLoginLabels.LabelEntry label = r.data();
                callback.quickLogin.showLoginPage(callback.activity,
                        callback.createClickListener(label.leftUrl),
                        callback.createClickListener(label.rightUrl));
            } else {
                callback.loginManager
                        .onUserValidated(new AlResult<OauthModel>(26,
                                false, r.message()));
            }
            callback.loginManager.dismissDialog(callback.activity, callback.dialog);
        }
    }
