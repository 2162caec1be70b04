package cn.m4399.operate;

/**
 * One-key login's init: the key the platform gave the game for it.
 */
public class Init {
    String requester = "";

    public Init requester(String key) {
        this.requester = key == null ? "" : key;
        return this;
    }
}
