/*
 * Keeps one listener per tag in a static map shared by every caller; registering a tag again
 * replaces its earlier listener.
 */
package cn.m4399.operate;

import android.content.Intent;

import cn.m4399.operate.provider.OperateCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an action's result to the listener the game registered for its type.
 */
class ResultDispatcher {
    private static final Map<String, OpeResultListener> listeners = new HashMap<>();

    static synchronized void registerResult(String tag, OpeResultListener listener) {
        listeners.put(tag, listener);
    }

    /**
     * Answers UNSUPPORTED when the tag has no listener, else SUCCESS after handing the listener
     * SUCCESS and the intent.
     */
    static int dispatchResult(String tag, Intent intent) {
        OpeResultListener listener;
        synchronized (ResultDispatcher.class) {
            listener = listeners.get(tag);
        }
        // The listener is called outside the class lock, so it may register listeners itself.
        if (listener == null) {
            return OperateCode.UNSUPPORTED;
        }
        listener.onResult(OperateCode.SUCCESS, intent);
        return OperateCode.SUCCESS;
    }
}
