package cn.m4399.operate.provider;

/**
 * Result codes the SDK hands to the game's listeners.
 */
public interface OperateCode {
    /**
     * SUCCESS and FAILED are what BindPhoneHelper hands listeners for the phone's state.
     */
    int SUCCESS = 0;
    int FAILED = 1;
    /** No listener supports the action that was performed. */
    int UNSUPPORTED = 404;
}
