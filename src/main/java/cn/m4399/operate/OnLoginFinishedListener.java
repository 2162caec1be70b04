package cn.m4399.operate;

/**
 * The end of a one-key login: a code (0 is success), a message and, on success, the login.
 */
public interface OnLoginFinishedListener {
    /**
     * Code 0 is success. Any other code is a failure explained by the message.
     */
    void onLoginFinished(long code, String message, AuthResult result);
}
