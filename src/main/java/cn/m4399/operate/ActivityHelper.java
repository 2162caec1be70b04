package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.m4399.operate.support.AppConfig;

/**
 * Full-screen windows and the screen's rotation.
 */
public final class ActivityHelper {
    /**
     * Layout flags keep the content laid out as if the bars were hidden, so it does not jump when
     * they show. Sticky immersive hides the bars again after the user swipes them in.
     */
    private static final int FULL_SCREEN_UI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityHelper() {
    }

    /**
     * Hides the status and navigation bars of the window (until the user swipes them in).
     */
    private static void fullScreen(Window window) {
        // Does nothing for a dialog or activity that has no window.
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(FULL_SCREEN_UI);
    }

    public static void enterFullScreen(Activity activity) {
        if (activity != null) {
            fullScreen(activity.getWindow());
        }
    }

    /**
     * Applies full screen again, as a rotation shows the bars.
     */
    public static void reapplyFullScreen(Activity activity) {
        enterFullScreen(activity);
    }

    public static void enterDialogFullScreen(Dialog dialog) {
        if (dialog != null) {
            fullScreen(dialog.getWindow());
        }
    }

    /**
     * Lets the window resize for the soft keyboard, so that a page's inputs stay in sight.
     */
    public static void prepare(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The screen's rotation from its natural orientation: Surface.ROTATION_0 to ROTATION_270.
     */
    public static int getRotation() {
        // AppConfig must hold a context before this is called.
        WindowManager wm = (WindowManager) AppConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * Returns a Surface rotation (0 to 3), not a Configuration orientation.
     */
    public static int getScreenOrientation() {
        return getRotation();
    }
}
