package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;

/**
 * Logs in through the game box: its OAuth activity answers the user's state, which the platform
 * then turns into the login.
 */
class OauthLauncher {
    static final int REQUEST_OAUTH = 0x4399;

    void launch(Fragment fragment, String action) {
        Intent intent = new Intent(action)
                .setPackage("com.m4399.gamecenter")
                .putExtra("client_id", SdkSession.getInstance().getLoginResult().client.clientId)
                .putExtra("game_id", SdkSession.getInstance().getLoginResult().game.gameId);
        if (NetworkUtils.canResolve(intent)) {
            fragment.startActivityForResult(intent, REQUEST_OAUTH);
        } else {
            LoginManager.getInstance().onUserValidated(new AlResult<OauthModel>(22, false,
                    ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_start_error"))));
        }
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_OAUTH) {
            return;
        }
        String state = data == null ? null : data.getStringExtra("state");
        if (resultCode != Activity.RESULT_OK || state == null) {
            LoginManager.getInstance().onUserValidated(new AlResult<OauthModel>(18, false,
                    ResUtils.getString(ResUtils.stringId("m4399_ope_account_login_user_cancelled"))));
            return;
        }
        UserModel user = new UserModel();
        user.state = state;
        new OauthRequest().fetchOauth(user, new Callback<OauthModel>() {
            @Override
            public void onResult(AlResult<OauthModel> r) {
                LoginManager.getInstance().onUserValidated(r);
            }
        });
    }
}
