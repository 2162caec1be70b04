/*
 * Carries on an AuthRequest once its check returns. On success it passes the request's activity,
 * code and callback to LoginManager.login; otherwise it reports CODE_AUTH_FAILED with the check's
 * message to the request's callback.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.FileUtils;

class AuthResultCallback implements Callback<Void> {
    final AuthRequest owner;

    AuthResultCallback(AuthRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(AlResult<Void> authResult) {
        if (authResult.success()) {
            LoginManager.getInstance().login(owner.activity, owner.code, owner.callback);
        } else {
            // Code 5 is the code ProtocolChecker's kill_process choice reports; it ends the
            // process rather than failing the request.
            if (authResult.code() == 5) {
                FileUtils.killProcess(SdkSession.getInstance().getActivity());
            } else {
                owner.callback.onResult(new AlResult<UserModel>(AccountApi.CODE_AUTH_FAILED, false, authResult.message()));
            }
        }
    }
}
