/*
 * Adapts the operate center's init callback: when platform login is enabled it marks the SDK ready
 * and posts an InitFinishedTask to the activity's UI thread; the other two callbacks do nothing.
 */
package cn.m4399.operate;

import android.app.Activity;

class InitListener implements OperateCenter.OnInitGlobalListener {
    final OperateSdk sdk;
    final ExclusiveAgent.OnInitGlobalListener listener;
    final Activity activity;

    InitListener(OperateSdk sdk, ExclusiveAgent.OnInitGlobalListener listener, Activity activity) {
        this.sdk = sdk;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onInitFinished(boolean initResult, User user) {
        if (sdk.isPlatformLoginEnabled()) {
            // With platform login off, sdkReady stays false and the listener is never called.
            OperateSdk.sdkReady.set(true);
            if (null != listener) {
                activity.runOnUiThread(new InitFinishedTask(this));
            }
        }
    }

    @Override
    public void onSwitchUserAccountFinished(boolean result, User user) {
    }

    @Override
    public void onUserAccountLogout(boolean isNormalLogout) {
    }
}
