/*
 * Moves a SlideView to a screen edge with an eased Scroller animation, then after a delay slides
 * it half off that edge and dims it. Each animation frame is a call to this object's run(), which
 * reposts itself on the view until the scroller finishes and turns the scroller's running position
 * into step deltas for moveBy. snapToEdge picks the edge and stores it in snapMode, and snapOut
 * later reads snapMode to choose the hide direction. The isScrolling flag tells run() which slide
 * just ended: the end of a dock starts the hide timer and notifies the listener, while the end of
 * a hide re-enables touch.
 */
package cn.m4399.operate;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

/**
 * Snapping view to edge of the screen in a nicer way.
 */
class EdgeSnapScroller implements Runnable {
    /**
     * Duration in milliseconds of the hide slide in snapOut. durationFor declares its own local
     * with the same name and value, which shadows this field inside that method.
     */
    private static final int MIN_DURATION = 100;
    /**
     * Delay in milliseconds between the end of a dock slide and the start of the hide slide.
     */
    private static final int AUTO_HIDE_DELAY = 3000;

    private final Scroller scroller;
    private final SnapListener listener;

    private final SlideView view;
    /**
     * Scroller position at the previous frame. run() subtracts it from the current position, so
     * moveBy receives only the step made since then.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * True while the slide in progress is a dock. snapOut clears it right after starting its own
     * slide, so when the hide ends, run() skips the timer and the listener.
     */
    private boolean isScrolling;
    private boolean isSnapping;

    // Following the docking mode [1, 2, 3, 4]
    private int snapMode = 1;

    EdgeSnapScroller(SlideView view, SnapListener listener) {
        this.listener = listener;
        scroller = new Scroller(view.getContext(), new AccelerateDecelerateInterpolator());
        this.view = view;
    }

    /**
     * Helps to automatically fade out view after dock when a specified period of time has come.
     */
    private void scheduleAutoHide() {
        // cancelScroll removes any queued hide task first, so at most one is pending and the 3000
        // ms count restarts from this dock.
        cancelScroll();
        view.postDelayed(autoHideTask, AUTO_HIDE_DELAY);
    }

    /**
     * Touch is disabled here and comes back only when the hide slide ends in run(). A centre in the
     * top or bottom sixth docks vertically; otherwise the view docks to the nearer side. With
     * parentHeight = 1200 that means a centre above 200 or below 1000.
     */
    void snapToEdge() {
        view.setTouchEnabled(false);
        final int halfSize = view.getSize() / 2;
        final int transX = view.getPositionX();
        final int currentY = view.getPositionY();
        final int parentWidth = view.getParentWidth();
        final int parentHeight = view.getParentHeight();

        // Top band: the target y is 0, and x is only pulled back inside [0, parentWidth - size]. A
        // view already fully inside keeps offsetX at 0.
        if (currentY + halfSize < parentHeight / 6) {
            snapMode = 3;
            int offsetX = 0;
            if (transX < 0) {
                offsetX = -transX;
            } else if (transX > parentWidth - halfSize * 2) {
                offsetX = parentWidth - halfSize * 2 - transX;
            }
            startSnapScroll(offsetX, -currentY, durationFor(currentY));
        } else if (currentY + halfSize > parentHeight * 5 / 6) {
            // Bottom band: the target y is parentHeight - size, and x is clamped the same way. The
            // duration uses the distance from the view's top to the parent's bottom.
            snapMode = 4;
            int offsetX = 0;
            if (transX < 0) {
                offsetX = -transX;
            } else if (transX > parentWidth - halfSize * 2) {
                offsetX = parentWidth - halfSize * 2 - transX;
            }
            startSnapScroll(offsetX, parentHeight - halfSize * 2 - currentY, durationFor(parentHeight - currentY));
        } else if (transX < parentWidth / 2) {
            // Middle band: the side is chosen from the left coordinate. With parentWidth 1080,
            // size 120 and x 700, mode 2 moves by 1080 - 120 - 700 = 260 px over durationFor(380)
            // = 118 ms.
            snapMode = 1;
            startSnapScroll(-transX, 0, durationFor(transX));
        } else {
            snapMode = 2;
            startSnapScroll(parentWidth - halfSize * 2 - transX, 0, durationFor(parentWidth - transX));
        }
    }

    /**
     * Stops everything pending: the hide timer, the scroller and any queued frame. Because the
     * frame is removed, run() never reaches its end branch for the stopped slide. Neither
     * onSnapCompleted nor onScrollEnd fires for that slide, and touch is not re-enabled there.
     */
    void cancelScroll() {
        view.removeCallbacks(autoHideTask);
        scroller.forceFinished(true);
        view.removeCallbacks(this);
    }

    private final Runnable autoHideTask =
            new Runnable() {
                @Override
                public void run() {
                    snapOut();
                }
            };

    /**
     * Does what cancelScroll does and also clears isSnapping, so the next startSnapScroll sets it
     * again.
     */
    void reset() {
        cancelScroll();
        view.removeCallbacks(autoHideTask);
        isSnapping = false;
    }

    @Override
    public void run() {
        // computeScrollOffset returns true while the animation has frames left and updates
        // getCurrX and getCurrY. Posting this object again requests the next frame.
        if (scroller.computeScrollOffset()) {
            final int currX = scroller.getCurrX();
            final int currY = scroller.getCurrY();
            view.moveBy(currX - lastScrollX, currY - lastScrollY);
            view.post(this);

            lastScrollX = currX;
            lastScrollY = currY;
        } else {
            view.removeCallbacks(this);
            if (isScrolling) {
                scheduleAutoHide();
                listener.onSnapCompleted();
            }
            // Called after every slide that ends in run(), whether it was a dock or a hide.
            view.onScrollEnd();

            if (!isScrolling) {
                view.setTouchEnabled(true);
            }
        }
    }

    /**
     * Scales linearly at 250 ms per 800 px of absolute distance, with a 100 ms floor and no
     * ceiling. For example, 400 px gives 125 ms, 200 px gives 62.5 raised to 100, and 1600 px
     * gives 500.
     */
    private int durationFor(int distance) {
        final float MAX_DURATION = 250.0f;

        final float MIN_DURATION = 100.0f;
        final float MAX_SNAP_DISTANCE = 800.0f;

        float duration = Math.abs(distance) * 1.0f / MAX_SNAP_DISTANCE * MAX_DURATION;
        return (int) Math.max(duration, MIN_DURATION);
    }

    /**
     * The scroller always starts at (0, 0), so its position equals the offset travelled so far.
     * lastScrollX and lastScrollY are zeroed to match before the posted frame runs. cancelScroll
     * first drops any earlier slide and any pending hide.
     */
    private void startSnapScroll(int dx, int dy, int duration) {
        if (!isSnapping) {
            isSnapping = true;
        }

        cancelScroll();
        scroller.startScroll(0, 0, dx, dy, duration);
        view.post(this);
        lastScrollX = 0;
        lastScrollY = 0;
        isScrolling = true;
    }

    /**
     * Dims the view with applyAlpha(178) and moves it halfSize further toward the edge stored in
     * snapMode, leaving half of it visible. A snapMode outside 1 to 4 starts no slide.
     */
    private void snapOut() {
        view.applyAlpha(178);

        final int halfSize = view.getSize() / 2;
        switch (snapMode) {
            case 1:
                startSnapScroll(-halfSize, 0, MIN_DURATION);
                break;
            case 2:
                startSnapScroll(halfSize, 0, MIN_DURATION);
                break;
            case 3:
                startSnapScroll(0, -halfSize, MIN_DURATION);
                break;
            case 4:
                startSnapScroll(0, halfSize, MIN_DURATION);
                break;
            default:
                break;
        }
        isScrolling = false;
    }

    interface SnapListener {
        void onSnapCompleted();
    }
}
