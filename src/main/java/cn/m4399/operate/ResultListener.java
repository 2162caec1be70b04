package cn.m4399.operate;

/**
 * The answer of a one-key login step: a code (0 is success) and a message.
 */
public interface ResultListener {
    void onResult(long code, String message);
}
