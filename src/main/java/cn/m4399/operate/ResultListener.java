package cn.m4399.operate;

/**
 * {@link OnResultListener} under the name the account's one-key login uses.
 */
public interface ResultListener extends OnResultListener {
}
