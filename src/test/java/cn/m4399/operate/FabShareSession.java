package cn.m4399.operate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.server.PlatformServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * For the float ball and share tests: the SDK inited against the platform's stand-in, with a user
 * logged in as a login would (the session told of the user).
 */
public class FabShareSession {
    public static void start(PlatformServer server, Activity activity, String gameKey, String uid) throws Exception {
        // Starts from no user, so a session left over from another test does not leak in.
        SdkSession.getInstance().logout();
        OperateInitializer.state = 0;
        final boolean[] done = {false};
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(gameKey).build());
        OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                done[0] = true;
            }
        });
        // Init answers asynchronously; the looper must idle for its callback to set done.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // The server learns the account before the session gets the user, holding the same state
        // token a login would carry.
        server.addAccount("st-" + uid, uid, "player-" + uid);
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = "st-" + uid;
        SdkSession.getInstance().setUser(user);
        // Runs the work that setting the user posted to the main looper, such as showing the ball.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The float ball of the session's user. */
    static PopWindowView ball() throws Exception {
        Field f = FloatBallManager.class.getDeclaredField("popWindows");
        f.setAccessible(true);
        Object popWindows = f.get(FloatBallManager.getInstance());
        f = PopWindowManager.class.getDeclaredField("popWindow");
        f.setAccessible(true);
        return (PopWindowView) f.get(popWindows);
    }

    /** Taps the float ball, once it takes touches again after docking (past its auto-hide). */
    public static void tapBall() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        PopWindowView ball = ball();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            long now = android.os.SystemClock.uptimeMillis();
            ball.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 10, ball.getLocation().second + 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or a few seconds passed. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds of idling plus a 10 ms sleep give up after about 5 seconds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held in time.
        assertTrue(condition.call());
    }
}
