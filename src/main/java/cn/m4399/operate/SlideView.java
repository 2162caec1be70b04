package cn.m4399.operate;

import android.content.Context;

/**
 * A view that {@link EdgeSnapScroller} slides: its position and size, in its parent's bounds.
 */
interface SlideView {
    Context getContext();

    boolean post(Runnable action);

    boolean postDelayed(Runnable action, long delayMillis);

    boolean removeCallbacks(Runnable action);

    void setTouchEnabled(boolean enabled);

    int getSize();

    int getPositionX();

    int getPositionY();

    int getParentWidth();

    int getParentHeight();

    /**
     * A relative move: it shifts the view by the offsets and doesn't set a position.
     */
    void moveBy(int dx, int dy);

    void onScrollEnd();

    void applyAlpha(int alpha);
}
