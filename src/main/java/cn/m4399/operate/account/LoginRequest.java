package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Callback;

/**
 * A switch of account (registration) the game asked for: the protocol is checked first, then
 * LoginManager switches.
 */
class LoginRequest implements Runnable {
    final Activity activity;
    final int code;
    final Callback<UserModel> callback;

    LoginRequest(Activity activity, int code, Callback<UserModel> callback) {
        this.activity = activity;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        ProtocolChecker.checkProtocol(activity, new LoginResultCallback(this));
    }
}
