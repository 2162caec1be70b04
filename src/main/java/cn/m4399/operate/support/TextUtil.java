/*
 * Null-tolerant emptiness checks on character sequences, shared by the subclasses that expose them
 * under other names.
 */
package cn.m4399.operate.support;

/**
 * Checks of texts.
 */
public class TextUtil {
    protected TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean notEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Whether none of {@code texts} is empty.
     */
    public static boolean allNotEmpty(CharSequence[] texts) {
        // An empty array gives true; a null element counts as empty.
        for (CharSequence t : texts) {
            if (isEmpty(t)) {
                return false;
            }
        }
        return true;
    }
}
