package cn.m4399.operate.account.onekey.cm.attr;

/**
 * The agreement check box of the operator's login page: its images by drawable name.
 */
class CheckBoxConfig {
    /**
     * These are names, not ids; each must match a drawable resource to show.
     */
    String checkedImage = "m4399_ope_quick_login_checked";
    String uncheckedImage = "m4399_ope_quick_login_unchecked";
}
