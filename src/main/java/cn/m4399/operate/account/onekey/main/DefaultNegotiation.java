package cn.m4399.operate.account.onekey.main;

import android.app.Activity;

import cn.m4399.operate.AccountNegotiation;
import cn.m4399.operate.DialogItem;
import cn.m4399.operate.NegotiationDelegate;

import java.util.List;

/**
 * Answers the operator's question with its first choice, without asking the player.
 */
class DefaultNegotiation implements NegotiationDelegate {
    @Override
    public void negotiate(Activity activity, String host, List<DialogItem> items) {
        // No items gives an empty answer; otherwise the first item's value goes, whatever it is.
        LoginManager.getInstance().onNegotiation(
                new AccountNegotiation(items.isEmpty() ? "" : items.get(0).value));
    }
}
