package cn.m4399.operate.provider;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * Whether the logged-in user passed the platform's anti-cheat check.
 */
public class AntiCheatManager {
    private static final String CHECK_URL = "https://m.operate-api.example/openapiv2/oauth-antiCheat.html";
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
     * Asks the platform whether {@code user} may play; the answer's code tells.
     */
    public void check(UserModel user, Callback<LoginResult> callback) {
        HttpClient.create()
                .url(CHECK_URL)
                .param("device", SdkSession.getInstance().getInfoWithUid(user.uid))
                .param("state", user.state)
                .execute(LoginResult.class, callback);
    }
}
