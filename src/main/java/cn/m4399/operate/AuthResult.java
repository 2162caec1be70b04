package cn.m4399.operate;

/**
 * A one-key login: the user and the token that logs them in with the platform.
 */
public class AuthResult {
    private final String uid;
    /**
     * The token logs the user in, so keep it out of logs.
     */
    private final String refreshToken;

    public AuthResult(String uid, String refreshToken) {
        this.uid = uid;
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
