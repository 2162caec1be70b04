package cn.m4399.operate;

import cn.m4399.operate.support.TextUtil;

/**
 * The checks of {@link TextUtil} under the name that the SDK's own package uses.
 */
public class TextHelper extends TextUtil {
    /**
     * Never instantiated; only its inherited checks are used.
     */
    private TextHelper() {
    }
}
