package cn.m4399.operate.account;

import cn.m4399.operate.LoginResult;
import cn.m4399.operate.support.AlResult;

/** Checks the state of a login result. */
public class LoginResultChecks {

    public static void completeLogin() {
        LoginManager.getInstance().completeLogin();
    }

    /**
     * Whether the login result blocks the user.
     *
     * @param result The LoginResult
     * @return True means blocked, otherwise not blocked.
     */
    public static boolean isLoginBlocked(AlResult<LoginResult> result) {
        final int code = result.code();
        // A failed result always counts as blocked. 401 to 403 block even when the result reports
        // success.
        return !result.success()
                || code == 401
                || code == 402
                || code == 403;
    }

    /**
     * The account is usable for the game.
     *
     * @param result The LoginResult
     * @return True means the account is usable, otherwise not usable.
     */
    public static boolean isAccountUsable(AlResult<LoginResult> result) {
        final int code = result.code();
        // 201 and 202 are usable but do not count as logged in; see isLoginSucceeded.
        return code == 100
                || code == 200
                || code == 201
                || code == 202;
    }

    /**
     * The account is logged in for the game.
     *
     * @param result The LoginResult
     * @return True means the account is logged in, otherwise not logged in.
     */
    public static boolean isLoginSucceeded(AlResult<LoginResult> result) {
        final int code = result.code();
        return code == 100
                || code == 200;
    }
}
