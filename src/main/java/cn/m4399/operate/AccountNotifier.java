package cn.m4399.operate;

/**
 * The answer of the one-key login page: a code (0 is success), a message and the login it gave.
 */
public interface AccountNotifier {
    void onResult(long code, String message, AuthResult result);
}
