/*
 * Drives the SDK through init against a local PlatformServer and checks three things init starts
 * by itself: a login notice after a saved user is logged in again, a startup ad cached at one
 * login and shown at the next start, and a crash handler that saves crashes and reports them at
 * the next init. Each test seeds the server with its own game key, calls init or start, then uses
 * idleUntil to run main looper tasks until a callback entry, a dialog or a server record appears.
 * One server serves all tests, and its address reaches the SDK through a system property set
 * before the first test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.account.notice.NoticeDialog;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.ResUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Parts that the SDK starts on its own along a job: the login notice after a login, the crash
 * handler at init.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndCrashTest {
    /**
     * Started once for the class and stopped after its last test, so games and accounts added by
     * one test stay for the next; each test therefore uses its own game key.
     */
    static PlatformServer server;
    /**
     * Holds "init <logged>" entries from the init callback in start; start clears it, and init
     * waits until it is no longer empty.
     */
    final List<String> calls = new ArrayList<>();
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        // Must be set before the first SDK call, because the SDK reads this property to find the
        // server it talks to.
        System.setProperty("cn.m4399.operate.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // A fresh activity per test, which start passes to both the config builder and init.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the SDK for the game; with a saved user, init logs it in. */
    void init(String gameKey, String savedState) throws Exception {
        // Blocks until the init callback added its entry; if init never answers, the assertion in
        // idleUntil fails the test.
        start(gameKey, savedState);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
    }

    /** Starts init, without waiting for it to finish. */
    void start(String gameKey, String savedState) throws Exception {
        // Logging out first keeps a user from an earlier test out of this init; only a non-null
        // savedState puts a user back, with uid "u-" plus the state, e.g. "st-n" gives "u-st-n".
        SdkSession.getInstance().logout();
        if (savedState != null) {
            UserModel saved = new UserModel();
            saved.uid = "u-" + savedState;
            saved.state = savedState;
            SdkSession.getInstance().setUser(saved);
        }
        // Cleared before init so the entry seen afterwards belongs to this init only.
        calls.clear();
        // Sets the private static state of OperateInitializer back to 0 through reflection, so
        // this init runs in full instead of being treated as already started.
        java.lang.reflect.Field state = OperateInitializer.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, 0);
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(gameKey).build());
        OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                calls.add("init " + logged);
            }
        });
    }

    /**
     * Tries up to 300 rounds, each running the main looper's due tasks and then sleeping 10 ms so
     * background work can answer, which caps the wait at about three seconds; the final assert
     * fails the test if the condition never held.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Holds only when the latest dialog created is of the given type and showing; an older showing
     * dialog of that type does not count.
     */
    static Callable<Boolean> shown(final Class<? extends Dialog> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    @Test
    public void loginShowsTheNoticeUntilThePlayerClosesIt() throws Exception {
        server.addGame("g-notice");
        server.addAccount("st-n", "u-n", "player");
        final int id = server.notices.postNotice("Maintenance", "Servers rest<br/>at 2:00");
        // The first init has no saved user and only initializes the game; the second, with state
        // "st-n", is the login that brings the notice.
        init("g-notice", null);
        init("g-notice", "st-n");
        // Only the second init's entry is left, since start clears calls, and it reports a login.
        assertEquals("[init true]", calls.toString());
        idleUntil(shown(NoticeDialog.class));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", ((TextView) notice.findViewById(ResUtils.id("m4399_ope_id_atv_title"))).getText().toString());
        // The notice's "<br/>" comes out as a newline in the message view.
        assertEquals("Servers rest\nat 2:00", ((TextView) notice.findViewById(ResUtils.id("m4399_ope_id_atv_message"))).getText().toString());

        // "Don't show again", then close: the platform stops the notice for this player.
        ((CheckBox) notice.findViewById(ResUtils.id("m4399_ope_id_cb_select_not_tip"))).setChecked(true);
        // The close click reports "don't show again" to the server, which records "<state> <notice
        // id>" in closed; idleUntil waits for that record rather than checking at once.
        notice.findViewById(ResUtils.id("m4399_ope_id_base_dialog_iv_close")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.notices.closed.contains("st-n " + id);
            }
        });

        // The next login shows no notice.
        init("g-notice", "st-n");
        // Idles about half a second with no condition, because the check is that nothing new
        // appears: the latest dialog must still be the closed notice.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog() == notice);
        // Leaves no logged-in user for the tests that follow.
        SdkSession.getInstance().logout();
    }

    @Test
    public void aStartupAdCachedAtLoginShowsAtTheNextStartAndOpensItsPage() throws Exception {
        server.addGame("g-ad").userCenterEnabled = true;
        server.addAccount("st-ad", "u-ad", "player");
        // Two ads for this game, the first with a gif image and the second with a png, both built
        // by ad().
        server.notices.startupAds.put("g-ad", new JSONArray().put(ad("1", "gif")).put(ad("2", "png")));
        init("g-ad", null);
        init("g-ad", "st-ad");
        // The login fetched the ads and cached the first one's image; the platform then has none.
        idleUntil(() -> !StartupAdManager.adList.isEmpty() && new File(StartupAdManager.adList.get(0).localPath).length() > 0);
        // With the ads removed, the next login caches none, which the final step of this test
        // relies on.
        server.notices.startupAds.remove("g-ad");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the ball's user center preload

        // The next start shows the ad before the main panel.
        start("g-ad", "st-ad");
        // A one-element array lets the lambda store the dialog it finds; every shown dialog is
        // scanned, not just the latest, and the last showing StartupAdDialog wins.
        final Dialog[] ad = new Dialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                ad[0] = d instanceof StartupAdDialog && d.isShowing() ? d : ad[0];
            }
            return ad[0] != null;
        });
        ImageView image = ad[0].findViewById(ResUtils.id("m4399_ope_id_iv_startup_ad"));
        // The bitmap must be 32 pixels wide, which ties the shown image to the cached file of the
        // first ad.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The init callback has not fired while the ad is on screen.
        assertTrue(calls.isEmpty());

        // A tap opens the ad's page; then init goes on, and the float ball is shown.
        image.performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof HtmlFullScreenDialog && page.isShowing() && !ad[0].isShowing());
        // The page loaded is the url given for ad "1" in ad().
        assertEquals("https://api.example/ad-1.html", shadowOf((WebView) page.findViewById(ResUtils.id("m4399_native_webview"))).getLastLoadedUrl());
        idleUntil(() -> !calls.isEmpty());
        assertTrue(FloatBallManager.getInstance().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // That login got no ads: the next start shows none, and init finishes at once.
        init("g-ad", "st-ad");
        assertTrue(FloatBallManager.getInstance().isShowing());
        SdkSession.getInstance().logout();
    }

    JSONObject ad(String id, String type) throws Exception {
        return new JSONObject().put("id", id).put("activity_id", "a-" + id).put("title", "Ad " + id)
                .put("image", server.address() + "/openapiv2/startupAd-image." + type)
                .put("url", "https://api.example/ad-" + id + ".html");
    }

    @Test
    public void initCollectsTheSdksCrashesAndReportsThemAtTheNextInit() throws Exception {
        server.addGame("g-crash");
        init("g-crash", null);
        // Init must have installed the CrashHandler as the default handler; the handler's string
        // is the failure message.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(String.valueOf(handler), handler instanceof CrashHandler);
        // Crash files are expected in a "crash" folder under the SDK's storage path.
        final File dir = new File(AppConfig.getInstance().getStoragePath(), "crash");
        // Calling the handler directly saves the crash without killing the test thread.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] saved = dir.listFiles();
        // Exactly one file is written for one crash, and it holds the exception message.
        assertEquals(1, saved.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("boom"));

        // The next start reports the saved crash, and it is gone.
        init("g-crash", null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dir.listFiles().length == 0;
            }
        });
    }
}
