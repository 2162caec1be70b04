package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;

/**
 * Binds the extra buttons of the one-key login page to the views of its extend area.
 */
public class ExtendViewBinder {
    /**
     * True when at least one button found its view.
     */
    public static boolean bind(ViewGroup container, AuthPageConfig.ExtraButton[] buttons) {
        boolean bound = false;
        // buttons must not be null. findViewById searches the whole tree under the container, and
        // a button whose view is absent is skipped.
        for (AuthPageConfig.ExtraButton button : buttons) {
            View view = container.findViewById(button.viewId);
            if (view != null) {
                view.setOnClickListener(button.listener);
                bound = true;
            }
        }
        return bound;
    }
}
