package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.provider.SdkSession;

/**
 * The float entry over the game, under the name the SDK's entries use: it hands on to
 * {@link PopWindowManager}, which makes the float ball for each logged-in user (when the game's
 * user center is on) and opens the user center from it.
 */
public class FloatBallManager {
    /**
     * Made when the class loads; the pop windows inside are made later, on first use.
     */
    private static final FloatBallManager instance = new FloatBallManager();
    private PopWindowManager popWindows;

    public static FloatBallManager getInstance() {
        return instance;
    }

    /**
     * The session's pop windows, made on first use; from then on they follow the session's user.
     */
    private PopWindowManager popWindows() {
        if (popWindows == null) {
            SdkSession session = SdkSession.getInstance();
            popWindows = new PopWindowManager(session);
            // Bound to the session's current user at once, so the first refreshFab already has a
            // user.
            popWindows.update(session, session.getUser());
        }
        return popWindows;
    }

    public void show(Activity activity) {
        // Refreshed before it is resumed, so the ball comes back with up-to-date state.
        popWindows().refreshFab();
        popWindows().resumeFab();
    }

    /**
     * Never creates the pop windows just to hide them; with none made, isShowing is false.
     */
    public void hide() {
        if (isShowing()) {
            popWindows.dismissFab();
        }
    }

    /**
     * After a login: the ball docks again.
     */
    public void refresh() {
        popWindows().updateFab(true);
    }

    public boolean isShowing() {
        return popWindows != null && popWindows.isFabShowing();
    }

    /**
     * The user chose to hide the ball; it comes back when the game shows it again.
     */
    public void hideFloatBall() {
        hide();
    }

    /**
     * The user chose to keep the ball.
     */
    public void keepFloatBall() {
        popWindows().resumeFab();
    }

    /**
     * The game's activity is in front again.
     */
    void onActivityResumed() {
        if (isShowing()) {
            popWindows.onActivityResumed();
        }
    }

    /**
     * A touch beside the user center's content closes it, with the windows opened over it.
     */
    public void onOutsideTouch() {
        // Goes through the session's activity, so it works even when no ball was made.
        WindowLayoutHelper.sendCloseBroadcasts(SdkSession.getInstance().getActivity());
    }

    /**
     * The user center closed: the ball comes back.
     */
    public void onUserCenterDismissed() {
        // The user center is marked closed even when no pop windows exist; the ball is resumed
        // only if they do.
        UserCenterManager.getInstance().setShown(false);
        if (popWindows != null) {
            popWindows.resumeFab();
        }
    }

    /**
     * An anti-addiction window came over the game: the entry goes, so that nothing opens over it.
     */
    public void notifyShown() {
        // Only hides. Nothing here brings the ball back; show or keepFloatBall does.
        hide();
    }

    public void onTipShown() {
        notifyShown();
    }

    public void onDialogShown() {
        notifyShown();
    }
}
