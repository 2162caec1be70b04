/*
 * Stand-in for the Alipay SDK's internal logger (com.alipay.sdk.m.u.e), which Letter calls to log
 * an exception. The Alipay SDK is not served by the registries; this logs the exception with
 * android.util.Log.
 */
package com.alipay.sdk.m.u;

import android.util.Log;

public final class e {
    private e() {
    }

    public static void a(Throwable t) {
        Log.e("alipay", Log.getStackTraceString(t));
    }
}
