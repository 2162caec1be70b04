package cn.m4399.operate;

/**
 * The key the platform gave the game for one-key login.
 */
public class InitConfig {
    /**
     * Stays "" until a subclass sets it.
     */
    String appKey = "";

    public String appKey() {
        return appKey;
    }
}
