package cn.m4399.operate;

/**
 * An OnInitGlobalListener for callers that only want onInitFinished; account switches and
 * logouts are not theirs to handle.
 */
public abstract class InitGlobalCallback implements OperateCenter.OnInitGlobalListener {
    /**
     * Both do nothing, leaving onInitFinished as the only method a subclass must write.
     */
    @Override
    public void onSwitchUserAccountFinished(boolean action, User user) {
    }

    @Override
    public void onUserAccountLogout(boolean action) {
    }
}
