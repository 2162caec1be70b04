package cn.m4399.operate.account.onekey.main;

import cn.m4399.operate.OnResultListener;

/**
 * Tells whether one-key login can run here, once an operator service is chosen for it.
 */
class PrepareResultListener implements FlowController.OnSelectedListener {
    private final LoginManager manager;
    private final ClientConfig config;
    private final OnResultListener listener;

    PrepareResultListener(LoginManager manager, ClientConfig config, OnResultListener listener) {
        this.manager = manager;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onSelected(long code, String msg, OperatorService service) {
        // On success the message is the status text from the manager's service config, not msg,
        // which is empty then; the code is passed unchanged.
        listener.onResult(code, service == null ? msg : String.valueOf(manager.getServiceConfig().status()));
    }
}
