package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.User;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs from OperateCenter, against the platform's stand-in. The login page loads
 * nothing here: the test signs in on it and sends its redirect to the oauth callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String CALLBACK = "https://m.openapi.example/openapi/oauth-callback.html?code=";
    static PlatformServer server;
    final List<String> calls = new ArrayList<>();
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        System.setProperty("cn.m4399.operate.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field state = OperateInitializer.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.addGame("g-acc");
        server.addAccount("st-1", "u-1", "player");
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey("g-acc").build());
        OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                calls.add("init " + logged);
            }

            @Override
            public void onUserAccountLogout(boolean action) {
                calls.add("logout");
            }
        });
        await(1);
        calls.clear();
    }

    @After
    public void tearDown() {
        SdkSession.getInstance().logout();
    }

    OperateCenter.OnLoginFinishedListener listener() {
        return new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean action, int state, User u) {
                calls.add("login " + action + " " + state + " " + u.getUid());
            }
        };
    }

    void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    /** The login page the SDK opened, once its address checked out. */
    OperateActivity awaitPage() throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(calls.toString(), intent);
        return Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
    }

    /** The page's own part: the player signs in, and the page goes to the oauth callback. */
    static void signIn(OperateActivity page, String code) {
        WebView web = page.findViewById(ResUtils.id("m4399_ope_id_webview"))
                .findViewById(ResUtils.id("m4399_native_webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/openapiv2/login.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + code));
    }

    User login() throws Exception {
        OperateCenter.getInstance().login(activity, listener());
        OperateActivity page = awaitPage();
        signIn(page, server.login.signIn("player"));
        await(1);
        assertTrue(page.isFinishing());
        return OperateCenter.getInstance().getCurrentAccount();
    }

    @Test
    public void loginThroughTheWebPage() throws Exception {
        User user = login();
        assertEquals("login true 16 u-1", calls.get(0));
        assertTrue(OperateCenter.getInstance().isLogin());
        assertEquals("player", user.getName());
        assertEquals("st-1", user.getState());
        // The greeting banner shows over the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        assertEquals("Welcome back, player", ((TextView) banner.getContentView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(banner.isShowing());
    }
}
