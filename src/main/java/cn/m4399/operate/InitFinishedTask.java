/*
 * Runs on the UI thread to report init completion and the stored activation state to the game's
 * listener, then opens the activation window unless the state is ACTIVATED.
 */
package cn.m4399.operate;

class InitFinishedTask implements Runnable {
    final InitListener initListener;

    InitFinishedTask(InitListener initListener) {
        this.initListener = initListener;
    }

    @Override
    public void run() {
        initListener.listener.onInitFinished();
        initListener.listener.onActivationState(initListener.sdk.activationState, initListener.sdk.activationMessage);
        if (initListener.sdk.activationState != ActivationHelper.ACTIVATED) {
            ActivationHelper.showWindow(initListener.activity, initListener.listener, initListener.sdk.activationMessage);
        }
    }
}
