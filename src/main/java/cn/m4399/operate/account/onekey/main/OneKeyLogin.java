package cn.m4399.operate.account.onekey.main;

/**
 * One-key login's shared state: the labels of its login page.
 */
public class OneKeyLogin {
    private static final OneKeyLogin instance = new OneKeyLogin();
    private final QuickLoginLabels quickLogin = new QuickLoginLabels();

    public static OneKeyLogin getInstance() {
        return instance;
    }

    public QuickLoginLabels getQuickLogin() {
        return quickLogin;
    }
}
