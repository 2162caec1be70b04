/*
 * Writes the SDK's messages to the Android log under one tag, turning each message into text
 * through format before the level is chosen. The many public names collapse onto five levels
 * (verbose, debug, info, warn and error), so a call under any alias ends in one of the five Log
 * calls.
 */
package cn.m4399.operate.support;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log. A message is either a format with its arguments or any object (a throwable logs its
 * stack trace). All names log the same way, at the level they name.
 */
public final class Logger {
    private static final String TAG = "m4399_operate";

    private Logger() {
    }

    /**
     * A throwable gives its stack trace and ignores args. With no args the text is left as is, so
     * "100%" logs unchanged. A pattern whose args don't fit, such as ("%d", "x"), logs the bare
     * pattern instead of throwing.
     */
    static String format(Object msg, Object... args) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        String text = String.valueOf(msg);
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(Locale.US, text, args);
        } catch (RuntimeException e) {
            return text;
        }
    }

    public static void verbose(Object msg, Object... args) {
        Log.v(TAG, format(msg, args));
    }

    public static void trace(Object msg, Object... args) {
        verbose(msg, args);
    }

    public static void debug(Object msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void log(Object msg, Object... args) {
        debug(msg, args);
    }

    public static void print(Object msg, Object... args) {
        debug(msg, args);
    }

    public static void printf(Object msg, Object... args) {
        debug(msg, args);
    }

    public static void logFormat(Object msg, Object... args) {
        debug(msg, args);
    }

    public static void info(Object msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void warn(Object msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void error(Object msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(Object msg, Object... args) {
        error(msg, args);
    }
}
