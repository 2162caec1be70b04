package cn.m4399.operate;

/**
 * One-key login's init: the key the platform gave the game for it ({@link InitConfig} under the
 * name the account's quick login uses).
 */
public class Init extends InitConfig {
    public Init requester(String key) {
        // A null key is stored as "", so appKey() never returns null.
        this.appKey = key == null ? "" : key;
        return this;
    }
}
