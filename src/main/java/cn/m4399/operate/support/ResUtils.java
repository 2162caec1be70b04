/*
 * Resolves the SDK's resources at run time by name and type through Resources.getIdentifier in the
 * app's own package, then reads text, colours, drawables and display metrics by id. Every lookup
 * fetches the context from AppConfig afresh, so AppConfig must hold a context before any method
 * here runs. A missing name logs a warning and yields id 0, which the by-id methods pass on to
 * Resources unchanged.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Looks the SDK's resources up by name, as the SDK is merged into the game's package and has no R
 * of its own. Each kind answers under several names; all of a kind share one body.
 */
public final class ResUtils {
    private ResUtils() {
    }

    private static Context context() {
        return AppConfig.getContext();
    }

    public static Resources resources() {
        return context().getResources();
    }

    public static Resources getResources() {
        return resources();
    }

    /**
     * The id of the resource {@code name} of {@code type}, 0 when there is none.
     */
    private static int lookup(String name, String type) {
        Context ctx = context();
        // Searches only the package of the context, so the names must exist in the merged app; 0
        // is Android's value for no match.
        int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        if (id == 0) {
            Logger.warn("No resource %s/%s", type, name);
        }
        return id;
    }

    // Strings: by name the id, by id the text
    public static int stringId(String name) {
        return lookup(name, "string");
    }

    public static int string(String name) {
        return stringId(name);
    }

    /**
     * Returns an id, not text. getString(String) and getString(int) are overloads picked by
     * argument type, so getString("ok") gives an int and getString(id) gives the string.
     */
    public static int getString(String name) {
        return stringId(name);
    }

    public static int getResId(String name) {
        return stringId(name);
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    /**
     * With args, the resource text is a format pattern: a string "%1$d coins" with args (5) gives
     * "5 coins".
     */
    public static String getString(int id, Object... args) {
        return format(id, args);
    }

    public static String string(int id) {
        return getString(id);
    }

    public static String format(int id, Object... args) {
        return resources().getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return format(id, args);
    }

    public static String getFormattedString(int id, Object... args) {
        return format(id, args);
    }

    // Views
    public static int id(String name) {
        return lookup(name, "id");
    }

    public static int viewId(String name) {
        return id(name);
    }

    public static int getId(String name) {
        return id(name);
    }

    // Layouts
    public static int layout(String name) {
        return lookup(name, "layout");
    }

    public static int layoutId(String name) {
        return layout(name);
    }

    public static int getLayout(String name) {
        return layout(name);
    }

    public static int getLayoutId(String name) {
        return layout(name);
    }

    // Drawables
    public static int drawableId(String name) {
        return lookup(name, "drawable");
    }

    /**
     * Passing the context's theme lets theme attributes inside the drawable resolve.
     */
    public static Drawable getDrawable(int id) {
        return resources().getDrawable(id, context().getTheme());
    }

    // Colours: by name the id, by id the value
    public static int colorId(String name) {
        return lookup(name, "color");
    }

    public static int color(String name) {
        return colorId(name);
    }

    public static int namedColor(String name) {
        return colorId(name);
    }

    public static int getColor(int id) {
        // Resolved against the context's theme, as getDrawable is.
        return resources().getColor(id, context().getTheme());
    }

    public static int color(int id) {
        return getColor(id);
    }

    // Dimensions
    public static int dimen(String name) {
        return lookup(name, "dimen");
    }

    public static int dimenId(String name) {
        return dimen(name);
    }

    public static int getDimen(String name) {
        return dimen(name);
    }

    // Styles, animations and arrays
    public static int style(String name) {
        return lookup(name, "style");
    }

    public static int styleId(String name) {
        return style(name);
    }

    public static int getStyle(String name) {
        return style(name);
    }

    public static int getStyleId(String name) {
        return style(name);
    }

    public static int anim(String name) {
        return lookup(name, "anim");
    }

    public static int array(String name) {
        return lookup(name, "array");
    }

    // Screen
    public static int dpToPx(float dp) {
        // Scales by the display density and rounds to the nearest pixel. At density 2.0, 10dp is
        // 20px, and 0.75dp is 1.5, which rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int pxToDp(float px) {
        // The inverse, rounded: 45px at density 1.5 is 30dp.
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidth() {
        // Read from the resources' display metrics on each call, not cached.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }
}
