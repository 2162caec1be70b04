package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;

import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        System.setProperty("cn.m4399.operate.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static PopWindowView ball() throws Exception {
        Field f = FloatBallManager.class.getDeclaredField("ball");
        f.setAccessible(true);
        return (PopWindowView) f.get(FloatBallManager.getInstance());
    }

    private static void touch(PopWindowView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles past the dock and the auto-hide slide, after which the ball takes touches again. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Drags the ball from its place onto the close area at the bottom centre, and lets go. */
    private static void dropOnCloseArea(PopWindowView view) {
        int x = view.getLocation().first + 30, y = view.getLocation().second + 30;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 20);
        int dx = view.getParentWidth() / 2 - 30 - view.getLocation().first;
        int dy = view.getParentHeight() - 80 - view.getLocation().second;
        touch(view, MotionEvent.ACTION_MOVE, x + 20 + dx, y + 20 + dy);
        touch(view, MotionEvent.ACTION_UP, x + 20 + dx, y + 20 + dy);
    }

    @Test
    public void ballShownAfterInitOpensUserCenterAndHidesOnRequest() throws Exception {
        PlatformServer.Game game = server.addGame("g-fab");
        game.userCenterEnabled = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FabShareSession.start(server, activity, "g-fab", "u-fab");
        assertTrue(FloatBallManager.getInstance().isShowing());
        PopWindowView view = ball();
        settle();

        // A tap opens the user center.
        touch(view, MotionEvent.ACTION_DOWN, 20, view.getLocation().second + 20);
        touch(view, MotionEvent.ACTION_UP, 20, view.getLocation().second + 20);
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center instanceof UserCenterDialog && center.isShowing());
        center.dismiss();
        settle();

        // Dropped on the close area, the ball asks first; "don't remind" and hide.
        dropOnCloseArea(view);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof FabHideReminderDialog && reminder.isShowing());
        ((CheckBox) reminder.findViewById(ResUtils.id("m4399_fab_hide_no_reminder"))).setChecked(true);
        reminder.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertFalse(FloatBallManager.getInstance().isShowing());

        // Shown again by the game, it now hides without asking.
        OperateCenter.getInstance().comment(activity);
        assertTrue(FloatBallManager.getInstance().isShowing());
        view = ball();
        settle();
        dropOnCloseArea(view);
        assertSame(reminder, ShadowDialog.getLatestDialog());
        assertFalse(FloatBallManager.getInstance().isShowing());
    }

    @Test
    public void droppedBallDocksToTheNearerSideThenHalfHides() throws Exception {
        server.addGame("g-dock").userCenterEnabled = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FabShareSession.start(server, activity, "g-dock", "u-dock");
        PopWindowView view = ball();
        settle();
        int size = view.getSize(), width = view.getParentWidth(), y = view.getLocation().second;
        // Let go right of the middle: it slides to the right edge, then half past it.
        touch(view, MotionEvent.ACTION_DOWN, 10, y + 10);
        touch(view, MotionEvent.ACTION_MOVE, width / 2 + 40, y + 10);
        touch(view, MotionEvent.ACTION_UP, width / 2 + 40, y + 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(width - size, (int) view.getLocation().first);
        assertEquals(y, (int) view.getLocation().second);
        settle();
        assertEquals(width - size / 2, (int) view.getLocation().first);
        // Near the top it docks to the top edge instead.
        touch(view, MotionEvent.ACTION_DOWN, width - 10, y + 10);
        touch(view, MotionEvent.ACTION_MOVE, width / 2, 10);
        touch(view, MotionEvent.ACTION_UP, width / 2, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, (int) view.getLocation().second);
    }
}
