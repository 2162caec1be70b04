package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * {@link WindowLayoutHelper} under the names the user centre's page bridge and its video page use.
 */
public class UserCenterWindow extends WindowLayoutHelper {
    public static int getDimension(Window window, String type) {
        return getLayoutDimension(window, type);
    }

    public static void closeNewWindow(Activity activity) {
        sendCloseVice(activity);
    }

    public static void closePersonalCenterWindow(Activity activity) {
        sendClosePersonalCenter(activity);
    }

    /**
     * Closes the user centre with the windows opened over it.
     */
    public static void hideWindow(Activity activity) {
        sendCloseBroadcasts(activity);
    }

    public static void setPlaceholderVisibility(Dialog dialog, int visibility) {
        setPlaceholderParentVisibility(dialog, visibility);
    }

    public static void applyFullscreen(Window window) {
        // Hides the status bar for this window only.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides the system bars; a swipe shows them for a while.
     */
    public static void applyImmersive(Window window) {
        // Immersive sticky: a swipe shows the bars for a while, and LAYOUT_STABLE keeps the
        // content from shifting as they come and go.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
