package cn.m4399.operate;

/**
 * Receives the result of an action the game asked for (see OperateAction).
 */
public interface OpeResultListener {
    /**
     * The type of result depends on the action that was asked for.
     */
    void onResult(int code, Object result);
}
