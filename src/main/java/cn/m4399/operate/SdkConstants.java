/*
 * Shared constants: a 300000 ms (five-minute) timeout and the string "1" used as an enabled flag.
 */
package cn.m4399.operate;

public class SdkConstants {
    public static final int TIMEOUT_MILLIS = 300000;

    public static final String ENABLED_FLAG = "1";
}
