package cn.m4399.operate.support.app;

import android.view.View;

/**
 * The navigation bar under the name the recharge pages use.
 */
public class Navigation extends NavigationBar {
    /**
     * This adds nothing to NavigationBar.
     */
    public Navigation(View root) {
        super(root);
    }
}
