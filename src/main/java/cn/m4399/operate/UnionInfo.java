package cn.m4399.operate;

/**
 * The pay union the game belongs to, as its pay configuration names it.
 */
public class UnionInfo {
    public final String code;

    public UnionInfo(String code) {
        // The code is kept as given.
        this.code = code;
    }
}
