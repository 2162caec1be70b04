package cn.m4399.operate.account.onekey.main;

/**
 * {@link LoginManager} under the name the account's quick login uses.
 */
public class OneKeyLogin {
    /**
     * One instance, built when the class loads; calls go straight to LoginManager.
     */
    private static final OneKeyLogin instance = new OneKeyLogin();

    public static OneKeyLogin getInstance() {
        return instance;
    }

    public QuickLoginLabels getQuickLogin() {
        return LoginManager.getInstance().getQuickLogin();
    }
}
