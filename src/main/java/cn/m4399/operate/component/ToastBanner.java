/*
 * Shows a view in a PopupWindow over its activity's window, like a toast. The setters configure
 * the banner fluently. show waits out any delay, finds the activity, dismisses the shown banner of
 * the same tag, opens the popup and schedules dismiss when there is a duration. A static map from
 * tag to banner links instances, so one tag has one banner on screen. Timers run on a main-thread
 * handler.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.Logger;

/**
 * A view shown for a while over the top of the activity it belongs to, like a toast. {@link Banner}
 * and {@link BannerBuilder} are the same thing under the names other callers use.
 */
public class ToastBanner {
    /**
     * dismiss removes an entry only while it still belongs to the dismissing banner, so a replaced
     * banner's late dismiss leaves its replacement registered.
     */
    private static final Map<String, ToastBanner> SHOWN = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance, so dismiss can cancel exactly the timer that show posted.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private View view;
    private PopupWindow window;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    private int animation;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int topMargin;
    private long delay;
    long duration;
    boolean dismissible;
    /**
     * A banner of the same tag replaces the one shown.
     */
    String tag;

    public static ToastBanner create() {
        return new ToastBanner();
    }

    public ToastBanner view(View view) {
        this.view = view;
        return this;
    }

    public ToastBanner gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastBanner animation(int styleId) {
        this.animation = styleId;
        return this;
    }

    public ToastBanner width(int width) {
        this.width = width;
        return this;
    }

    public ToastBanner topMargin(int topMargin) {
        this.topMargin = topMargin;
        return this;
    }

    /**
     * Waits this long before showing.
     */
    public ToastBanner delay(long delayMs) {
        this.delay = delayMs;
        return this;
    }

    /**
     * Dismisses the banner after the duration; with dismissible, a touch outside it does too.
     */
    public ToastBanner autoDismiss(long durationMs, boolean dismissible) {
        this.duration = durationMs;
        this.dismissible = dismissible;
        return this;
    }

    public ToastBanner onClick(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public ToastBanner onChildClick(int viewId, View.OnClickListener listener) {
        View child = view.findViewById(viewId);
        if (child != null) {
            child.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Shows the banner for the duration (0 keeps it until dismissed).
     */
    public void show(long durationMs) {
        this.duration = durationMs;
        show(true);
    }

    /**
     * Shows the banner, with its animation or without.
     */
    public void show(final boolean animated) {
        // The delay is cleared before the show is posted, so the posted call shows at once instead
        // of waiting again; for example, delay(500) then show(true) shows once after 500 ms.
        if (delay > 0) {
            long wait = delay;
            delay = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(animated);
                }
            }, wait);
            return;
        }
        Activity activity = activityOf(view.getContext());
        // A finishing activity, or one with no window, cannot host the popup, so the banner is
        // dropped with a warning.
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            Logger.warn("No activity to show the banner on");
            return;
        }
        if (tag != null && SHOWN.containsKey(tag)) {
            SHOWN.get(tag).dismiss();
        }
        // The height always wraps the view; only the width can be set.
        window = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(dismissible);
        // Not focusable, so the game keeps focus; outside touches dismiss the banner only when it
        // is dismissible.
        window.setFocusable(false);
        if (animated && animation != 0) {
            window.setAnimationStyle(animation);
        }
        // The gravity places the banner on the decor view, and topMargin is its y offset.
        window.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, topMargin);
        if (tag != null) {
            SHOWN.put(tag, this);
        }
        // A duration of zero or less posts no timer, so the banner stays until dismiss is called.
        if (duration > 0) {
            handler.postDelayed(dismissTask, duration);
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (tag != null && SHOWN.get(tag) == this) {
            SHOWN.remove(tag);
        }
        if (window != null && window.isShowing()) {
            // Dismissing after the activity's window is gone can throw, so the error is logged and
            // ignored.
            try {
                window.dismiss();
            } catch (RuntimeException e) {
                Logger.warn("Banner dismissed after its window: %s", e);
            }
        }
        window = null;
    }

    /**
     * Walks the ContextWrapper chain down to an Activity.
     */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A view inflated with the application context is shown on the game's current activity.
        return SdkSession.getInstance().getActivity();
    }
}
