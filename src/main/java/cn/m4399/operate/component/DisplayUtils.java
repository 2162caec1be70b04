package cn.m4399.operate.component;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Where on the screen the SDK may place its own views.
 */
public class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * How far from the top of the activity's window a view must sit to stay clear of the display
     * cutout, and of the status bar when it is asked for and shown.
     */
    public static int getTopOffset(boolean belowStatusBar, Activity activity) {
        // With no activity or window, the offset is 0, the top of the screen.
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        int offset = 0;
        View decor = activity.getWindow().getDecorView();
        // Cutouts are reported only from API 28; on older devices the cutout adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Insets are null until the decor view is attached, and then no cutout is counted.
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                offset = cutout.getSafeInsetTop();
            }
        }
        boolean fullscreen = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (belowStatusBar && !fullscreen) {
            // An id of 0 means the platform has no such dimension, so the status bar counts as 0.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The larger value wins, not the sum: an 80 px cutout and a 60 px bar give 80.
            offset = Math.max(offset, id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id));
        }
        return offset;
    }
}
