package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

/**
 * A login the game asked for: the login window's tips of use (or else the protocol) are agreed to
 * first, then LoginManager logs in.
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
        // AuthResultCallback gets this request, with its activity, code and callback.
        agreeThen(activity, new AuthResultCallback(this));
    }

    /**
     * Tips of use for the login window are shown first; without them (no label, or a failed fetch)
     * the protocol is checked. Either answers {@code result}.
     */
    static void agreeThen(final Activity activity, final Callback<Void> result) {
        LoginManager.getInstance().fetchLabelIndex(new Callback<AgreementModel>() {
            @Override
            public void onResult(AlResult<AgreementModel> r) {
                // A failed fetch of the label index is not reported as an error; the protocol
                // check takes over.
                if (r.success()) {
                    // Both paths answer through result.
                    new AgreementDialog(activity, r.data(), result).show();
                } else {
                    ProtocolChecker.checkProtocol(activity, result);
                }
            }
        });
    }
}
