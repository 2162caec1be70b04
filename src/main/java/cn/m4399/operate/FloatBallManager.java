package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.provider.SdkSession;

/**
 * The float entry over the game: the float ball ({@link PopWindowView}) that opens the user
 * center, and that the user may drag away to hide.
 */
public class FloatBallManager {
    private static final FloatBallManager instance = new FloatBallManager();
    private PopWindowView ball;

    public static FloatBallManager getInstance() {
        return instance;
    }

    public void show(final Activity activity) {
        hide();
        OperateConfig config = OperateCenter.getInstance().getConfig();
        ball = new PopWindowView(PopWindow.builder(activity)
                .setPosition(config.getPopWinPosition().ordinal())
                .setLogoStyle(config.getPopLogoStyle()));
        ball.setListener(new PopWindow.Listener() {
            @Override
            public void onFabClicked() {
                UserCenterManager.getInstance().open(activity, "");
            }
        });
        ball.attach();
    }

    public void hide() {
        if (ball != null) {
            ball.destroy();
        }
        ball = null;
    }

    /**
     * Shows the entry again for a new user, if it was showing.
     */
    public void refresh() {
        if (isShowing()) {
            ball.refresh();
        }
    }

    /**
     * A touch beside the user center's content closes it, with the windows opened over it.
     */
    public void onOutsideTouch() {
        WindowLayoutHelper.sendCloseBroadcasts(SdkSession.getInstance().getActivity());
    }

    public void onUserCenterDismissed() {
        UserCenterManager.getInstance().setShown(false);
    }

    public boolean isShowing() {
        return ball != null && ball.isShowing();
    }

    /**
     * The user chose to hide the ball; it comes back when the game shows it again.
     */
    public void hideFloatBall() {
        hide();
    }

    /**
     * The user chose to keep the ball: it docks at the edge again.
     */
    public void keepFloatBall() {
        if (ball != null) {
            ball.collapse();
        }
    }

    /**
     * An anti-addiction window came over the game: the entry goes, so that nothing opens over it.
     */
    public void notifyShown() {
        hide();
    }

    public void onTipShown() {
        notifyShown();
    }

    public void onDialogShown() {
        notifyShown();
    }
}
