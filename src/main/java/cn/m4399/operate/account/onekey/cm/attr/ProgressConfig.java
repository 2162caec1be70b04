package cn.m4399.operate.account.onekey.cm.attr;

/**
 * The progress shown while the operator logs in.
 */
class ProgressConfig {
    /**
     * Stays empty until ViewRegistry fills it from a string resource.
     */
    String message = "";
}
