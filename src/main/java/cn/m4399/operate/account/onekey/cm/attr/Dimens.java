package cn.m4399.operate.account.onekey.cm.attr;

import cn.m4399.operate.support.ResUtils;

/**
 * Sizes of the operator's login page, from dp to pixels.
 */
class Dimens {
    /**
     * The configs keep dp; convert with this just before applying sizes.
     */
    static int toPx(int dp) {
        return ResUtils.dpToPx(dp);
    }
}
