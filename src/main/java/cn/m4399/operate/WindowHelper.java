package cn.m4399.operate;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Windows of the float ball over the game's activity: their layout parameters and the screen size.
 */
class WindowHelper {
    /**
     * A panel of the activity's window, at the top left, sized by its content, that never takes
     * the focus from the game.
     */
    static WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes lp.x and lp.y offsets from the top-left corner.
        lp.gravity = Gravity.TOP | Gravity.START;
        return lp;
    }

    static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The size is in pixels for the current orientation, so width and height swap after a
        // rotation.
        return new Pair<>(dm.widthPixels, dm.heightPixels);
    }
}
