package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.Logger;

/**
 * Hands a crash report saved by {@link CrashHandler} on. The code names no address to send it to,
 * so the report goes to the SDK's log.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void report(JSONObject crash) {
        // The report is logged whole through its toString().
        Logger.error("Crash report: %s", crash);
    }
}
