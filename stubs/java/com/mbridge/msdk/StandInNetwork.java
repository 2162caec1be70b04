// Stand-in for the MBridge (Mintegral) ad SDK, not available here: a plain ad network (README, "Stand-ins").
package com.mbridge.msdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the MBridge (Mintegral) ad network behind its SDK's classes: it decides whether an
 * ad request is filled, builds the plain placeholder views the ads show, plays a full-screen video
 * state and delivers the SDK's callbacks on the main thread. An ad request fails when the SDK is not
 * initialised, when the unit id is empty, or when a test's own call to setNoFill says there is no fill.
 */
public final class StandInNetwork {

    /** Content description of the close (skip) control of every placeholder ad. */
    public static final String CLOSE = "close";

    private static volatile boolean noFill;
    private static volatile boolean initialized;
    private static Handler mainHandler;

    private StandInNetwork() {
    }

    public static void setNoFill(boolean value) {
        noFill = value;
    }

    static void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * The error of an ad request, or null when the network fills it.
     */
    public static String loadError(String unitId) {
        if (!initialized) {
            return "SDK not initialized";
        }
        if (TextUtils.isEmpty(unitId)) {
            return "unit id is empty";
        }
        return noFill ? "no fill" : null;
    }

    public static synchronized void post(Runnable task) {
        postDelayed(task, 0);
    }

    public static synchronized void postDelayed(Runnable task, long delayMillis) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delayMillis);
    }

    /** A solid placeholder with a word on it, which reports a click. */
    public static TextView placeholder(Context context, String text, int color, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(onClick);
        return view;
    }

    /** A close control at the top right of the parent. */
    public static void addCloseButton(ViewGroup parent, String text, View.OnClickListener onClick) {
        Button close = new Button(parent.getContext());
        close.setText(text);
        close.setContentDescription(CLOSE);
        close.setOnClickListener(onClick);
        parent.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** What a full-screen video tells its handler. */
    public interface Playback {
        void onShow();

        void onComplete();

        void onClick();

        void onClose(boolean completed);
    }

    /**
     * Plays a full-screen video over the activity's content: the video reaches its end on the
     * main looper's next turn, and the close control ends the ad. False when there is no activity
     * to play in.
     */
    public static boolean play(Context context, final Playback playback) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        Activity activity = (Activity) context;
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout layer = new FrameLayout(activity);
        final boolean[] completed = new boolean[1];
        layer.addView(placeholder(activity, "Video ad", Color.rgb(40, 60, 120), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playback.onClick();
            }
        }));
        addCloseButton(layer, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(layer);
                playback.onClose(completed[0]);
            }
        });
        root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        playback.onShow();
        post(new Runnable() {
            @Override
            public void run() {
                if (layer.getParent() != null) {
                    completed[0] = true;
                    playback.onComplete();
                }
            }
        });
        return true;
    }
}
