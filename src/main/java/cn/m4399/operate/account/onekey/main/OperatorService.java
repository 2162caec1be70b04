package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.LoginEntry;
import cn.m4399.operate.NegotiationDelegate;
import cn.m4399.operate.OnLoginFinishedListener;
import cn.m4399.operate.ResultInfo;

/**
 * The one-key login of one operator's SDK, chosen by the configuration for the phone's SIM card.
 */
public abstract class OperatorService {
    /**
     * Null until a subclass sets it; status() hands it out as it is.
     */
    protected ResultInfo status;

    /**
     * The service of the configuration's type (such as "CmMobile"), or null when this build has
     * none for it: no operator SDK is bundled.
     */
    static OperatorService create(String type, ClientConfig config) {
        return null;
    }

    public ResultInfo status() {
        return status;
    }

    /**
     * Goes on with the login with the player's answer to the operator's question.
     */
    public abstract void negotiate(String content);

    /**
     * LoginConfigCallback passes the same listener it stored on LoginManager as loginListener.
     */
    public abstract void login(Activity activity, LoginEntry entry, NegotiationDelegate negotiation,
                               OnLoginFinishedListener listener);
}
