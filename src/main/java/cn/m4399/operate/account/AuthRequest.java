package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Callback;

/**
 * A login the game asked for: the protocol is checked first, then LoginManager logs in.
 */
class AuthRequest implements Runnable {
    final Activity activity;
    final int code;
    final Callback<UserModel> callback;

    AuthRequest(Activity activity, int code, Callback<UserModel> callback) {
        this.activity = activity;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void run() {
        ProtocolChecker.checkProtocol(activity, new AuthResultCallback(this));
    }
}
