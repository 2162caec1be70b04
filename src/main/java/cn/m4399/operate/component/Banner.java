package cn.m4399.operate.component;

import android.view.View;

/**
 * A {@link ToastBanner} under the names the anti-addiction bubble uses.
 */
public class Banner extends ToastBanner {

    public static Banner create() {
        return new Banner();
    }

    public Banner setView(View view) {
        view(view);
        return this;
    }

    /**
     * @param tag      a banner of the same tag replaces the one shown
     * @param duration how long it shows, in ms
     */
    public Banner setup(String tag, long duration) {
        // Unlike autoDismiss, this leaves dismissible as it was.
        this.tag = tag;
        this.duration = duration;
        return this;
    }

    public Banner setWidth(int width) {
        width(width);
        return this;
    }

    /**
     * The offset becomes the y passed to showAtLocation, in pixels.
     */
    public Banner setOffset(int topOffset) {
        topMargin(topOffset);
        return this;
    }

    /**
     * A dismissible banner also goes away when the player touches outside it.
     */
    public Banner setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        return this;
    }
}
