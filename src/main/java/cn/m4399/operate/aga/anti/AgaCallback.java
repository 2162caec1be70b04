/*
 * Declares the callbacks for the flow in this package: one method per kind of incoming data, each
 * with a shared argument map, plus show, hide, close, reset and layout-toggle signals and an
 * integer state query. Only the interface is defined here; the meaning of each value is left to
 * implementers.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.AgaConfig;
import cn.m4399.operate.AgaEvent;
import cn.m4399.operate.AgaOrder;
import cn.m4399.operate.AgaPay;
import cn.m4399.operate.AgaResultInfo;
import cn.m4399.operate.LoginResult;

import java.util.Map;

interface AgaCallback {

    void onShow();

    void onInfo(AgaConfig config, Map<String, Object> args);

    void onAction(AgaConfig config, Map<String, Object> args,
                  LoginResult.Item menu, int timeout);

    void onEvent(AgaEvent event, Map<String, Object> args);

    void onOrder(AgaOrder order, Map<String, Object> args);

    void onPay(AgaPay pay, Map<String, Object> args);

    void onResultInfo(AgaResultInfo config, Map<String, Object> args);

    void onParams(Map<String, Object> args);

    void onToggle(boolean isLinear);

    void onHide();

    void onClose();

    void onReset();

    int getState();
}
