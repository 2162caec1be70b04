package cn.m4399.operate;

/**
 * {@link StatReporter} under the name the personal settings use: records a user's action code.
 */
public class UserActionStats extends StatReporter {
    private UserActionStats() {
    }

    public static void record(int code) {
        report(code);
    }
}
