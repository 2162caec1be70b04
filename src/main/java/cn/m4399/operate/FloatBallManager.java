package cn.m4399.operate;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.support.ResUtils;

/**
 * The float entry over the game: a small button that opens the user center.
 */
public class FloatBallManager {
    private static final FloatBallManager instance = new FloatBallManager();
    private TextView ball;

    public static FloatBallManager getInstance() {
        return instance;
    }

    public void show(final Activity activity) {
        hide();
        ball = new TextView(activity);
        ball.setText(ResUtils.string("m4399_ope_float_ball"));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterManager.getInstance().open(activity, "");
            }
        });
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        content.addView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void hide() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
    }

    /**
     * Shows the entry again for a new user, if it was showing.
     */
    public void refresh() {
        if (isShowing()) {
            show((Activity) ball.getContext());
        }
    }

    public boolean isShowing() {
        return ball != null && ball.getParent() != null;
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
