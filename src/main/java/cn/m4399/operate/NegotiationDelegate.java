package cn.m4399.operate;

import android.app.Activity;

import java.util.List;

/**
 * Asks the player what the operator's login wants to know, and answers one-key login's
 * LoginManager.onNegotiation with the choice.
 */
public interface NegotiationDelegate {
    /**
     * Called with the choices to offer. The answer goes back through LoginManager.onNegotiation,
     * not through a return value.
     */
    void negotiate(Activity activity, String host, List<DialogItem> items);
}
