package cn.m4399.operate.support;

/**
 * The checks of {@link TextUtil} under the name that its callers use.
 */
public class StringUtils extends TextUtil {
    /**
     * Private, so there are no instances or subclasses; the inherited statics are called through
     * this name.
     */
    private StringUtils() {
    }
}
