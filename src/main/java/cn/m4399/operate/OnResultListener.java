package cn.m4399.operate;

/**
 * The answer of a step of one-key login (init, the support check): a code (0 is success) and a
 * message.
 */
public interface OnResultListener {
    /**
     * The code is a long; 0 is success.
     */
    void onResult(long code, String message);
}
