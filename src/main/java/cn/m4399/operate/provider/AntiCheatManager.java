package cn.m4399.operate.provider;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.aga.anti.AntiAddiction;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * Whether the logged-in user passed the platform's anti-cheat check.
 */
public class AntiCheatManager {
    private static final String CHECK_URL = "https://m.operate-api.example/openapiv2/oauth-antiCheat.html";
    /**
     * False until setVerified, onChecked or onVerified turns it on; reset clears it.
     */
    private boolean verified;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void reset() {
        verified = false;
    }

    /**
     * The user passed a check made again (after a real name, a page or a countdown).
     */
    public void onChecked() {
        verified = true;
    }

    public void onVerified() {
        onChecked();
    }

    /**
     * Asks the platform whether {@code user} may play, and shows the anti-addiction window of the
     * answer; the answer's code tells.
     */
    public void check(UserModel user, Callback<LoginResult> callback) {
        // This short form always shows the window of the answer.
        check(user, true, false, callback);
    }

    public void checkUser(UserModel user, boolean showWindow, boolean refreshed, Callback<LoginResult> callback) {
        check(user, showWindow, refreshed, callback);
    }

    public void verify(UserModel user, boolean showWindow, boolean refreshed, Callback<LoginResult> callback) {
        check(user, showWindow, refreshed, callback);
    }

    /**
     * @param showWindow whether the anti-addiction window of the answer, if any, is shown
     * @param refreshed  whether {@code user} was just refreshed from the platform (as it is sent)
     */
    public void check(UserModel user, final boolean showWindow, boolean refreshed,
                      final Callback<LoginResult> callback) {
        // The device info carries the given user's uid rather than the session's, so a user not
        // yet kept in the session can be checked.
        HttpClient.create()
                .url(CHECK_URL)
                .param("device", SdkSession.getInstance().getInfoWithUid(user.uid))
                .param("state", user.state)
                .execute(LoginResult.class, new Callback<LoginResult>() {
                    @Override
                    public void onResult(AlResult<LoginResult> result) {
                        // The window is shown only for a successful answer, and before the
                        // callback hears it; the callback hears every answer.
                        if (showWindow && result.success()) {
                            AntiAddiction.show(SdkSession.getInstance().getActivity(), result.data());
                        }
                        callback.onResult(result);
                    }
                });
    }
}
