package com.elvatix.library.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {

    private static Handler sMainHandler;

    /**
     * Runs the task at once when called on the main thread, else posts it to the main looper.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs synchronously, before this method returns.
            task.run();
            return;
        }
        synchronized (HandlerUtils.class) {
            // Created once, under the class lock.
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(task);
    }
}
