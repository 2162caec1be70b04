package cn.m4399.operate;

import android.content.Intent;

public class OperateAction {
    /**
     * Perform related operations for matching action.
     *
     * @param type action type
     */
    public static int perform(String type) {
        // Same as perform(type, message) with no Intent; the int comes straight from
        // dispatchResult.
        return OperateFacade.dispatchResult(type, null);
    }

    public static int perform(String type, Intent message) {
        return OperateFacade.dispatchResult(type, message);
    }

    /**
     * Add an action to support.
     *
     * @param type     action type
     * @param listener result listener
     */
    public static void support(String type, OpeResultListener listener) {
        // Registers listener for type, so later perform calls with that type can reach it.
        OperateFacade.registerResult(type, listener);
    }
}
