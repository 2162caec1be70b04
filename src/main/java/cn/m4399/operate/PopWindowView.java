/*
 * Floats the SDK's ball as a window of its own over the game's activity. Its position lives in the
 * window layout params, which both dragging and EdgeSnapScroller change through moveBy. The
 * scroller reads the position and screen size through the SlideView methods, and docks the ball
 * after attach, a tap or a drop, and after a screen size change while attached. A press turns into
 * a drag only past the touch slop, and a close area shows while dragging. A prompt card is a
 * second window beside the ball, added only while the ball is attached.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.support.ResUtils;

/**
 * The float ball: a window over the game's activity that the user drags. Let go, it docks to the
 * nearest edge and half hides after a while; dropped on the close area, it asks to be hidden. A tap
 * tells the listener. Prompt cards show beside it.
 */
class PopWindowView extends FrameLayout implements SlideView, EdgeSnapScroller.SnapListener {
    private final PopWindow.Builder builder;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final EdgeSnapScroller scroller;
    private final FloatBallView closeArea;
    private final View badge;
    /**
     * Pixels a finger must travel from the press before the touch counts as a drag instead of a
     * tap.
     */
    private final int touchSlop;
    private PopWindow.Listener listener;
    private View card;
    /**
     * Whether the ball is added to the window manager; it keeps attach from adding twice and keeps
     * layout updates and removal off a view that isn't added.
     */
    private boolean attached;
    private boolean touchEnabled = true;
    private boolean dragging;
    private float downX, downY, lastX, lastY;
    /**
     * The screen size last seen, so a configuration change that leaves it unchanged does nothing.
     */
    private Pair<Integer, Integer> screenSize;

    PopWindowView(PopWindow.Builder builder) {
        super(builder.activity);
        this.builder = builder;
        LayoutInflater.from(builder.activity).inflate(ResUtils.layout("m4399_ope_pop_ball"), this, true);
        badge = findViewById(ResUtils.id("m4399_ope_id_pop_badge"));
        windowManager = (WindowManager) builder.activity.getSystemService(Context.WINDOW_SERVICE);
        params = WindowHelper.createLayoutParams(builder.activity);
        scroller = new EdgeSnapScroller(this, this);
        closeArea = new FloatBallView(builder.activity);
        touchSlop = ViewConfiguration.get(builder.activity).getScaledTouchSlop();
        screenSize = WindowHelper.getScreenSize(builder.activity);
        // Placement needs only the screen size and ball size, so the start position is set before
        // the view is ever added.
        placeAtStart();
    }

    /**
     * Starts at the builder's edge: edge 1 on a 1080 by 1920 screen with a 120 pixel ball gives x
     * = 480 and y = 1800. Values other than 1 to 3 start on the left, a third of the way down.
     */
    private void placeAtStart() {
        int size = getSize();
        switch (builder.position) {
            case 1:
                params.x = (getParentWidth() - size) / 2;
                params.y = getParentHeight() - size;
                break;
            case 2:
                params.x = getParentWidth() - size;
                params.y = getParentHeight() / 3;
                break;
            case 3:
                params.x = (getParentWidth() - size) / 2;
                params.y = 0;
                break;
            default:
                params.x = 0;
                params.y = getParentHeight() / 3;
                break;
        }
    }

    void setListener(PopWindow.Listener listener) {
        this.listener = listener;
    }

    Pair<Integer, Integer> getLocation() {
        return new Pair<>(params.x, params.y);
    }

    void attach() {
        Activity activity = builder.activity;
        if (attached || activity.isFinishing()) {
            return;
        }
        attached = true;
        windowManager.addView(this, params);
        scroller.snapToEdge();
    }

    void destroy() {
        scroller.reset();
        removeCard();
        closeArea.remove();
        if (attached) {
            attached = false;
            windowManager.removeViewImmediate(this);
        }
    }

    void reset() {
        scroller.reset();
        // Undoes any fading and any disabled touch from earlier before returning to the start
        // position.
        applyAlpha(255);
        setTouchEnabled(true);
        placeAtStart();
        if (attached) {
            windowManager.updateViewLayout(this, params);
        }
    }

    boolean isShowing() {
        return attached && getVisibility() == VISIBLE;
    }

    void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        // The card is a separate window, so hiding the ball has to hide the card explicitly.
        if (!visible) {
            setCardVisible(false);
        }
    }

    void show() {
        setVisible(true);
    }

    void dismiss() {
        setVisible(false);
    }

    /** Docks to the edge again, out of the user's way. */
    void collapse() {
        setCardVisible(false);
        if (attached) {
            scroller.snapToEdge();
        }
    }

    void refresh() {
        reset();
        collapse();
    }

    void updateState(boolean badgeVisible, boolean cardVisible) {
        setBadgeVisible(badgeVisible);
        setCardVisible(cardVisible);
    }

    void setBadgeVisible(boolean visible) {
        badge.setVisibility(visible ? VISIBLE : GONE);
    }

    void setCardVisible(boolean visible) {
        if (card == null) {
            return;
        }
        card.setVisibility(visible ? VISIBLE : GONE);
    }

    private void removeCard() {
        if (card != null) {
            // Removed at once, since the card is its own window and a new card may be added right
            // after.
            windowManager.removeViewImmediate(card);
            card = null;
        }
    }

    void showPrompt(PopWindow.Prompt prompt) {
        showPrompt(prompt, null);
    }

    /**
     * Shows the prompt's card beside the ball in place of any other; a click on its action calls
     * back and closes it.
     */
    void showPrompt(PopWindow.Prompt prompt, final PopWindow.PromptCallback callback) {
        // The card is placed against the ball's window, so there is nothing to place it beside
        // while the ball is detached.
        if (!attached) {
            return;
        }
        removeCard();
        card = LayoutInflater.from(getContext()).inflate(ResUtils.layout("m4399_ope_pop_prompt"), null);
        setText("m4399_ope_id_pop_prompt_title", prompt.title);
        setText("m4399_ope_id_pop_prompt_content", prompt.content);
        View action = card.findViewById(ResUtils.id("m4399_ope_id_pop_prompt_action"));
        action.setVisibility(prompt.actionVisible ? VISIBLE : GONE);
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCard();
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        View close = card.findViewById(ResUtils.id("m4399_ope_id_pop_prompt_close"));
        close.setVisibility(prompt.closeable ? VISIBLE : GONE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCard();
            }
        });
        WindowManager.LayoutParams lp = WindowHelper.createLayoutParams(getContext());
        // Picks the side by the ball's x: on a 1080 pixel wide screen with a 120 pixel ball, x = 0
        // puts the card at x = 120, while x = 960 gives it x = 0.
        boolean onLeft = params.x < getParentWidth() / 2;
        lp.x = onLeft ? params.x + getSize() : 0;
        lp.y = params.y;
        windowManager.addView(card, lp);
    }

    private void setText(String id, String text) {
        TextView view = (TextView) card.findViewById(ResUtils.id(id));
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Leaves the event unhandled by the ball while touch is turned off through
            // setTouchEnabled.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops any docking in progress and brings the ball to full opacity; raw
                // screen coordinates are kept because the view itself moves under the finger.
                scroller.cancelScroll();
                applyAlpha(255);
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16, a move of 10 by 10 (about 14.1) stays a tap; a move of 12 by
                // 12 (about 17) starts a drag for the rest of the gesture.
                if (!dragging && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    setCardVisible(false);
                    closeArea.show();
                }
                if (dragging) {
                    // Moves by the step since the last event, because moveBy is relative.
                    moveBy((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                    closeArea.updateInCloseArea(params.x, params.y);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    // A cancelled gesture still docks the ball but is not treated as a tap.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                        listener.onFabClicked();
                    }
                    scroller.snapToEdge();
                    return true;
                }
                // Read before the close area is removed and is given a point off the screen,
                // (-width, -height), after the drop.
                boolean drop = closeArea.isInCloseArea();
                closeArea.remove();
                closeArea.updateInCloseArea(-getParentWidth(), -getParentHeight());
                scroller.snapToEdge();
                if (drop) {
                    FabHideReminderDialog.confirmHide();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Pair<Integer, Integer> size = WindowHelper.getScreenSize(getContext());
        if (size.equals(screenSize)) {
            return;
        }
        screenSize = size;
        closeArea.onScreenSizeChanged(size.first, size.second);
        if (attached) {
            scroller.snapToEdge();
        }
    }

    @Override
    public void onSnapCompleted() {
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public int getSize() {
        return getResources().getDimensionPixelSize(ResUtils.dimen("m4399_ope_pop_ball_size"));
    }

    @Override
    public int getPositionX() {
        return params.x;
    }

    @Override
    public int getPositionY() {
        return params.y;
    }

    @Override
    public int getParentWidth() {
        return WindowHelper.getScreenSize(getContext()).first;
    }

    @Override
    public int getParentHeight() {
        return WindowHelper.getScreenSize(getContext()).second;
    }

    @Override
    public void moveBy(int dx, int dy) {
        // Both dragging and the scroller call this; the shift is relative, so callers pass deltas,
        // not positions.
        params.x += dx;
        params.y += dy;
        if (attached) {
            windowManager.updateViewLayout(this, params);
        }
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void applyAlpha(int alpha) {
        // Maps the 0 to 255 range onto the view's 0 to 1 alpha; 128 gives about 0.5.
        setAlpha(alpha / 255f);
    }
}
