package cn.m4399.operate;

/**
 * {@link Prefs} under the name that the user centre uses.
 */
public class SdkPrefs extends Prefs {
    /**
     * Never instantiated; it is only used by this name.
     */
    private SdkPrefs() {
    }
}
