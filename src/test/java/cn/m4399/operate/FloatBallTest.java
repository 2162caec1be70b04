/*
 * These are Robolectric tests of the float ball that appears after a login. They cover the ball
 * opening the user center, hiding through the close area after a reminder, docking and half-hiding
 * at the screen edges, and the prompt cards for coupons, unread messages and notices. One
 * PlatformServer, started for the whole class, answers the SDK; its address is passed through a
 * system property. Each test registers a game, builds an activity and logs a user in through
 * FabShareSession. It then sends touches and advances the main looper's clock, and a logout
 * follows every test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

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

    @After
    public void logout() {
        // SdkSession is shared across tests, so logging out after each one leaves the next to
        // start without a user.
        SdkSession.getInstance().logout();
    }

    /**
     * The down time and event time are the same. Idling afterwards runs whatever the touch posted
     * before the next step.
     */
    private static void touch(PopWindowView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles past the dock and the auto-hide slide, after which the ball takes touches again. */
    private static void settle() {
        // This advances only the looper's clock; no real four seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Drags the ball from its place onto the close area at the bottom centre, and lets go. */
    private static void dropOnCloseArea(PopWindowView view) {
        // The press lands 30 px inside the ball's corner, and a first 20 px move starts the drag
        // before the long jump.
        int x = view.getLocation().first + 30, y = view.getLocation().second + 30;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 20);
        // dx and dy bring the ball's left edge to 30 px left of centre and its top to 80 px above
        // the bottom. For example, a 1080×1920 parent with the ball at (0, 500) gives dx = 510 and
        // dy = 1340.
        int dx = view.getParentWidth() / 2 - 30 - view.getLocation().first;
        int dy = view.getParentHeight() - 80 - view.getLocation().second;
        touch(view, MotionEvent.ACTION_MOVE, x + 20 + dx, y + 20 + dy);
        touch(view, MotionEvent.ACTION_UP, x + 20 + dx, y + 20 + dy);
    }

    /**
     * This is the controller of the latest logged-in activity, kept so a test can pause and resume
     * it.
     */
    private static ActivityController<Activity> shown;

    private static Activity login(String game, String uid) throws Exception {
        server.addGame(game).userCenterEnabled = true;
        // setup() takes the activity through create, start and resume, so it is in front when the
        // SDK inits.
        Activity activity = (shown = Robolectric.buildActivity(Activity.class).setup()).get();
        FabShareSession.start(server, activity, game, uid);
        return activity;
    }

    @Test
    public void ballShownAfterLoginOpensUserCenterAndHidesOnRequest() throws Exception {
        Activity activity = login("g-fab", "u-fab");
        // Login alone is expected to put the ball on screen.
        assertTrue(FloatBallManager.getInstance().isShowing());
        PopWindowView view = FabShareSession.ball();

        // The first ball's hint card waits for the game to be in front again (the login page gone).
        Field f = PopWindowView.class.getDeclaredField("card");
        f.setAccessible(true);
        View hint = (View) f.get(view);
        assertEquals(View.GONE, hint.getVisibility());
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = activity.getComponentName();
        // The shadow ActivityManager is told this activity is the top task. Pausing and resuming
        // then lets the ball find the game in front and reveal its card.
        shadowOf((ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        shown.pause().resume();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The revealed card carries the close prompt as its title.
        assertEquals(ResUtils.getString(ResUtils.getResId("m4399_ope_fab_close_prompt")),
                ((TextView) hint.findViewById(ResUtils.id("m4399_ope_id_pop_prompt_title"))).getText().toString());

        // A tap opens the user center.
        FabShareSession.tapBall();
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center instanceof UserCenterDialog && center.isShowing());
        // The ball is hidden while the center is open, and dismissing the center brings it back.
        assertFalse(view.isShowing());
        center.dismiss();
        assertTrue(view.isShowing());
        // Settling before the drag lets the docked ball take touches again.
        settle();

        // Dropped on the close area, the ball asks first; "don't remind" and hide.
        dropOnCloseArea(view);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof FabHideReminderDialog && reminder.isShowing());
        // Its animation, from the assets, which the page may read from its origin.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) reminder.findViewById(
                ResUtils.id("m4399_native_webview"))).getLastLoadDataWithBaseURL();
        // The page's base is the assets folder, so the file URL it names is loaded from that
        // origin.
        assertEquals("file:///android_asset/", page.baseUrl);
        String html = page.data;
        String gif = html.replaceAll("(?s).*file:///android_asset/([^\"]+).*", "$1");
        // A non-null bitmap shows that the named asset exists and is an image.
        assertNotNull(BitmapFactory.decodeStream(activity.getAssets().open(gif)));
        ((CheckBox) reminder.findViewById(ResUtils.id("m4399_fab_hide_no_reminder"))).setChecked(true);
        // Confirming with "don't remind" checked hides the ball. The next block relies on that
        // choice to skip the reminder.
        reminder.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertFalse(FloatBallManager.getInstance().isShowing());

        // Shown again by the game, it now hides without asking.
        OperateCenter.getInstance().comment(activity);
        // The game's comment call brings the hidden ball back.
        assertTrue(FloatBallManager.getInstance().isShowing());
        settle();
        dropOnCloseArea(view);
        // The latest dialog is still the old reminder, which shows that no new reminder opened.
        assertSame(reminder, ShadowDialog.getLatestDialog());
        assertFalse(FloatBallManager.getInstance().isShowing());

        // Logging out takes the ball away.
        SdkSession.getInstance().logout();
        // Logout detaches the ball's view from the window rather than just hiding it.
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void droppedBallDocksToTheNearerSideThenHalfHides() throws Exception {
        login("g-dock", "u-dock");
        PopWindowView view = FabShareSession.ball();
        settle();
        // These are read after settle, so the ball is already docked and its row is fixed.
        int size = view.getSize(), width = view.getParentWidth(), y = view.getLocation().second;
        // Let go right of the middle: it slides to the right edge, then half past it.
        touch(view, MotionEvent.ACTION_DOWN, 10, y + 10);
        // The ball is dragged from x 10 to 40 px past the middle, at the same height, and let go
        // there.
        touch(view, MotionEvent.ACTION_MOVE, width / 2 + 40, y + 10);
        touch(view, MotionEvent.ACTION_UP, width / 2 + 40, y + 10);
        // 500 ms covers the slide to the edge but not the half-hide, which waits for the longer
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Fully docked right, the left edge is width − size. For example, width 1080 and size 120
        // give 960, and after the half-hide 1080 − 60 = 1020.
        assertEquals(width - size, (int) view.getLocation().first);
        assertEquals(y, (int) view.getLocation().second);
        settle();
        assertEquals(width - size / 2, (int) view.getLocation().first);
        // Near the top it docks to the top edge instead.
        touch(view, MotionEvent.ACTION_DOWN, width - 10, y + 10);
        touch(view, MotionEvent.ACTION_MOVE, width / 2, 10);
        // The release point is 10 px from the top at the middle, and the ball is expected to dock
        // at y 0.
        touch(view, MotionEvent.ACTION_UP, width / 2, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, (int) view.getLocation().second);
    }

    /**
     * Polls until the ball's private card exists and shows the given content, then returns it. It
     * fetches the ball again on every try, so a ball rebuilt by a new login is seen.
     */
    private static View awaitCard(final String content) throws Exception {
        final View[] card = new View[1];
        FabShareSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field f = PopWindowView.class.getDeclaredField("card");
                f.setAccessible(true);
                card[0] = (View) f.get(FabShareSession.ball());
                return card[0] != null && content.equals(((TextView) card[0].findViewById(
                        ResUtils.id("m4399_ope_id_pop_prompt_content"))).getText().toString());
            }
        });
        return card[0];
    }

    @Test
    public void ballPromptsCouponsThenUnreadMessagesOncePerLogin() throws Exception {
        // A coupon ready in 150 s is told in whole minutes.
        server.fabShare.couponRemaining = 150;
        login("g-prompt", "u-prompt");
        // 150 s is 2.5 minutes and the prompt shows 2, so the fraction is dropped.
        awaitCard(ResUtils.getFormattedString(ResUtils.getResId("m4399_ope_fab_delay_prompt"), 2));

        // Next login, an unread message: the prompt opens the information center and marks it read.
        settle();
        SdkSession.getInstance().logout();
        // With the coupon set to -1 and a latest message set, the next login's card is expected to
        // be the message prompt.
        server.fabShare.couponRemaining = -1;
        server.pages.latestMessage = "m-1";
        login("g-prompt", "u-prompt");
        View card = awaitCard(ResUtils.getString(ResUtils.getResId("m4399_ope_fab_msg_prompt")));
        View badge = FabShareSession.ball().findViewById(ResUtils.id("m4399_ope_id_pop_badge"));
        // The badge is shown while the message is unread.
        assertEquals(View.VISIBLE, badge.getVisibility());
        card.findViewById(ResUtils.id("m4399_ope_id_pop_prompt_action")).performClick();
        // The action opens the information center, and the test waits until an HTML user center
        // dialog is the latest dialog.
        FabShareSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UserCenterHtmlDialog;
            }
        });
        // A fresh FabStateStore sees m-1 as read, so the mark is not held only by the ball.
        assertTrue(new FabStateStore().isPromptRead("m-1"));
        assertEquals(View.GONE, badge.getVisibility());
        // Clearing the message leaves the notice to supply the next login's card.
        server.pages.latestMessage = "";

        // A notice that has not ended shows with its title.
        settle();
        SdkSession.getInstance().logout();
        // The end time, in epoch seconds, is an hour after now, so the notice has not ended.
        server.fabShare.notice = new org.json.JSONObject().put("title", "Event").put("content", "Double gold")
                .put("time", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        login("g-prompt", "u-prompt");
        card = awaitCard("Double gold");
        // The notice's title fills the card's title.
        assertEquals("Event", ((TextView) card.findViewById(ResUtils.id("m4399_ope_id_pop_prompt_title"))).getText().toString());
        server.fabShare.notice = null;

        // A message opened just before the user logs out still opens and is marked read.
        settle();
        SdkSession.getInstance().logout();
        server.pages.latestMessage = "m-2";
        login("g-prompt", "u-prompt");
        awaitCard(ResUtils.getString(ResUtils.getResId("m4399_ope_fab_msg_prompt")))
                .findViewById(ResUtils.id("m4399_ope_id_pop_prompt_action")).performClick();
        // Logging out right after the click, before the looper has run anything, checks that
        // opening and marking m-2 read still happen.
        SdkSession.getInstance().logout();
        FabShareSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new FabStateStore().isPromptRead("m-2");
            }
        });
        server.pages.latestMessage = "";
    }
}
