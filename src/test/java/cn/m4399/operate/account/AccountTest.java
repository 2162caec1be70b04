/*
 * Exercises the account calls on OperateCenter against a local PlatformServer whose games,
 * accounts and login records each test edits directly. Every test starts with a fresh activity, a
 * finished init and an empty calls list. Every listener answer is appended to calls as text.
 * await, awaitPage and awaitDialog pump the main looper until the SDK's background work has
 * surfaced there. A typical login calls login, then awaitPage to catch the started
 * OperateActivity, then signIn to hand it the callback URL with a code issued by the server, and
 * finally await for the listener.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.User;
import cn.m4399.operate.component.HtmlFullScreenDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * The account jobs from OperateCenter, against the platform's stand-in. The login page loads
 * nothing here: the test signs in on it and sends its redirect to the oauth callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * signIn appends a code to this URL, and the page's WebViewClient must claim the result.
     */
    static final String CALLBACK = "https://m.openapi.example/openapi/oauth-callback.html?code=";
    static PlatformServer server;
    /**
     * Tests check the order and content of answers by index. A refused login has an empty uid,
     * which leaves a trailing space, as in "login false 18 ".
     */
    final List<String> calls = new ArrayList<>();
    Activity activity;
    PlatformServer.Account account;
    PlatformServer.Game game;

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = server.addGame("g-acc");
        account = server.addAccount("st-1", "u-1", "player");
        // Each test starts with the anti-cheat check passing; failedAntiCheatCheckEndsTheLogin
        // switches it on.
        server.aga.checkDown = false;
        init();
    }

    /**
     * Reflection sets OperateInitializer's private static int state to 0, so init runs in full
     * again even after an earlier test ran it. The config is set before init. await(1) waits for
     * onInitFinished, and clearing calls afterwards makes index 0 the test's own first answer.
     */
    void init() throws Exception {
        java.lang.reflect.Field state = OperateInitializer.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, 0);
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
        // SdkSession is reached through getInstance and outlives each test, so logging out here
        // keeps one test's login from leaking into the next.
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

    /**
     * Tries up to 500 rounds of idle plus a 10 ms sleep, which is about five seconds at most. It
     * then requires exactly n entries, so an extra answer fails just as a missing one does. For
     * example, await(2) after a first login passes only once the second answer is in.
     */
    void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    /** The login page the SDK opened, once its address checked out. */
    OperateActivity awaitPage() throws InterruptedException {
        // peek leaves the intent queued. getNextStartedActivity below then takes it, so the next
        // awaitPage waits for a new start.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(calls.toString(), intent);
        // setup runs create, start and resume, so the page has loaded its first URL before signIn
        // inspects it.
        return Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
    }

    /** The page's own part: the player signs in, and the page goes to the oauth callback. */
    static void signIn(OperateActivity page, String code) {
        WebView web = page.findViewById(ResUtils.id("m4399_ope_id_webview"))
                .findViewById(ResUtils.id("m4399_native_webview"));
        // The redirect is simulated only once the page shows the login address.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/openapiv2/login.html"));
        // A true return means the client handled the callback itself instead of letting the web
        // view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + code));
    }

    /**
     * Assumes calls is empty at the start, because await(1) expects exactly one entry. It also
     * requires the page to be finishing before it returns the current account.
     */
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
        // A login asked for again right away is answered at once, without a page.
        OperateCenter.getInstance().login(activity, listener());
        // The repeated login answers synchronously, so it is checked without await.
        assertEquals("login true 16 u-1", calls.get(1));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The greeting banner shows over the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        assertEquals("Welcome back, player", ((TextView) banner.getContentView()).getText().toString());
        // Three more seconds of looper time, five in all after the repeat login, hide the banner
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(banner.isShowing());
    }

    @Test
    public void loginEndsWithoutAUserWhenThePageIsLeftOrRefused() throws Exception {
        // Back on the page's first address closes it: the player cancelled.
        OperateCenter.getInstance().login(activity, listener());
        OperateActivity page = awaitPage();
        page.onBackPressed();
        await(1);
        assertEquals("login false 18 ", calls.get(0));
        assertTrue(page.isFinishing());
        // A code the platform does not know (used, or never given) is refused.
        OperateCenter.getInstance().login(activity, listener());
        // The server never issued "forged", so the callback is refused with state 25 and no user
        // is kept.
        signIn(awaitPage(), "forged");
        await(2);
        assertEquals("login false 25 ", calls.get(1));
        assertFalse(OperateCenter.getInstance().isLogin());
        assertEquals("", OperateCenter.getInstance().getCurrentAccount().getUid());
    }

    @Test
    public void accountJobsBeforeInitAnswerAtOnce() throws Exception {
        // Only the initializer is reset here. Without a new init, login and switchAccount each
        // answer 21 at once, and logout adds no entry.
        java.lang.reflect.Field state = OperateInitializer.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, 0);
        OperateCenter.getInstance().login(activity, listener());
        OperateCenter.getInstance().switchAccount(activity, listener());
        OperateCenter.getInstance().logout();
        assertEquals("[login false 21 , login false 21 ]", calls.toString());
        assertFalse(OperateCenter.getInstance().isLogin());
        assertEquals("", OperateCenter.getInstance().getCurrentAccount().getUid());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void logoutEndsTheLoginHereAndOnThePlatform() throws Exception {
        login();
        OperateCenter.getInstance().logout();
        assertEquals("logout", calls.get(1));
        assertFalse(OperateCenter.getInstance().isLogin());
        assertEquals("", OperateCenter.getInstance().getCurrentAccount().getUid());
        // The platform forgot the login's state.
        for (int i = 0; i < 500 && server.login.signIn("player") != null; i++) {
            Thread.sleep(10);
        }
        assertNull(server.login.signIn("player"));
    }

    @Test
    public void switchAccountLogsInAnotherAccount() throws Exception {
        // The second account must exist before the switch; its code is fetched from the server by
        // name.
        server.addAccount("st-2", "u-2", "other");
        login();
        OperateCenter.getInstance().switchAccount(activity, listener());
        signIn(awaitPage(), server.login.signIn("other"));
        await(2);
        assertEquals("login true 16 u-2", calls.get(1));
        assertEquals("other", OperateCenter.getInstance().getCurrentAccount().getName());
    }

    @Test
    public void failedAntiCheatCheckEndsTheLogin() throws Exception {
        // With no real name on the account and checkDown set, the login ends with state 25 even
        // though the page sign-in succeeds.
        account.idCardState = 0;
        server.aga.checkDown = true;
        OperateCenter.getInstance().login(activity, listener());
        signIn(awaitPage(), server.login.signIn("player"));
        await(1);
        assertEquals("login false 25 ", calls.get(0));
    }

    @Test
    public void switchFromTheAntiAddictionWindowEndsTheReplacedLoginOnly() throws Exception {
        account.idCardState = 0;
        server.addAccount("st-2", "u-2", "other");
        OperateCenter.getInstance().login(activity, listener());
        signIn(awaitPage(), server.login.signIn("player"));
        // The anti-cheat answer asks for a real name; the player logs in with another account.
        awaitDialog().findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        // The anti-cheat dialog's negative button opened a new login page, and this sign-in
        // completes it with the other account.
        signIn(awaitPage(), server.login.signIn("other"));
        // The loop also idles the looper, because ending the replaced login runs through it.
        // Afterwards only the player's state is gone, and the other account's state is kept.
        for (int i = 0; i < 500 && server.login.signIn("player") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(server.login.signIn("player"));
        assertNotNull(server.login.signIn("other"));
        assertEquals("u-2", OperateCenter.getInstance().getCurrentAccount().getUid());
    }

    /**
     * Records code and result as text, so a masked number reads "phone 0 138****1234".
     */
    OpeResultListener phone() {
        return new OpeResultListener() {
            @Override
            public void onResult(int code, Object result) {
                calls.add("phone " + code + " " + result);
            }
        };
    }

    @Test
    public void bindPhoneTellsThePhoneOnceThePageCloses() throws Exception {
        // Only a logged-in player is asked.
        OperateCenter.getInstance().checkBindPhoneState(phone());
        OperateCenter.getInstance().bindPhone(activity, phone());
        // Neither call answered or opened a dialog before login, which is why login's await(1)
        // still finds exactly one entry.
        assertNull(ShadowDialog.getLatestDialog());
        login();
        // The answer sits at index 1 because index 0 holds the login answer.
        OperateCenter.getInstance().checkBindPhoneState(phone());
        await(2);
        assertEquals("phone 1 no phone bound", calls.get(1));
        OperateCenter.getInstance().bindPhone(activity, phone());
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof HtmlFullScreenDialog && page.isShowing());
        // The page's own part: the player binds a phone on the platform, then closes the page.
        account.phone = "13800001234";
        // Dismissing the page triggers a new phone check. The server now returns the number set
        // above, with its middle four digits masked.
        page.dismiss();
        await(3);
        assertEquals("phone 0 138****1234", calls.get(2));
    }

    @Test
    public void shouldQuitGameAsksThePlayer() {
        OperateCenter.OnQuitGameListener quit = new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean allow) {
                calls.add("quit " + allow);
            }
        };
        // The quit dialog answers synchronously. Its negative button gives "quit false"; a second
        // call shows a new dialog whose positive button gives "quit true" and dismisses it.
        OperateCenter.getInstance().shouldQuitGame(activity, quit);
        ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        OperateCenter.getInstance().shouldQuitGame(activity, quit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Quit the game now?", ((TextView) ask.findViewById(ResUtils.id("m4399_ope_id_tv_message"))).getText().toString());
        ask.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertEquals("[quit false, quit true]", calls.toString());
        assertFalse(ask.isShowing());
    }

    @Test
    public void newTermsAreAgreedToBeforeTheLoginPage() throws Exception {
        // A new protocol value puts the terms dialog in front of the login page, and in this test
        // its negative button still leads on to the page.
        game.protocol = "terms-2";
        OperateCenter.getInstance().login(activity, listener());
        Dialog terms = awaitDialog();
        assertEquals("Terms of g-acc", ((TextView) terms.findViewById(ResUtils.id("m4399_ope_id_atv_content"))).getText().toString());
        terms.findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        signIn(awaitPage(), server.login.signIn("player"));
        await(1);
        assertEquals("login true 16 u-1", calls.get(0));
    }

    @Test
    public void tipsOfUseAreAgreedToBeforeTheLoginPage() throws Exception {
        game.loginTips = "Play fair.";
        OperateCenter.getInstance().login(activity, listener());
        Dialog tips = awaitDialog();
        assertEquals("Play fair.", ((TextView) tips.findViewById(ResUtils.id("m4399_ope_id_atv_content"))).getText().toString());
        // The navigate button ends the login with state 24 and opens no page. The second attempt
        // agrees with the positive button and reaches the page.
        tips.findViewById(ResUtils.id("m4399_ope_id_btn_navigate")).performClick();
        await(1);
        assertEquals("login false 24 ", calls.get(0));
        OperateCenter.getInstance().login(activity, listener());
        awaitDialog().findViewById(ResUtils.id("m4399_ope_id_btn_positive")).performClick();
        signIn(awaitPage(), server.login.signIn("player"));
        await(2);
        assertEquals("login true 16 u-1", calls.get(1));
    }

    @Test
    public void platformAsksACaptchaThenASyncAtTheCallback() throws Exception {
        // The server asks u-1 for the letters k7q2 and marks it for a sync. Both steps follow the
        // callback and come before the listener is told.
        server.login.captchas.put("u-1", "k7q2");
        server.login.toSync.add("u-1");
        OperateCenter.getInstance().login(activity, listener());
        signIn(awaitPage(), server.login.signIn("player"));
        AlertDialog captcha = (AlertDialog) awaitDialog();
        // The captcha is a plain AlertDialog whose custom view is the EditText, and its hint
        // carries the expected letters.
        EditText letters = (EditText) shadowOf(captcha).getView();
        assertEquals("captcha:k7q2", letters.getHint().toString());
        letters.setText("k7q2");
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog sync = awaitDialog();
        assertEquals("player", ((TextView) sync.findViewById(ResUtils.id("m4399_ope_id_tv_account"))).getText().toString());
        sync.findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        await(1);
        assertEquals("login true 16 u-1", calls.get(0));
        // The sync dialog's negative button still finishes the login, and the server has used up
        // the pending sync.
        assertTrue(server.login.toSync.isEmpty());
    }

    /**
     * Waits, for up to about five seconds, for a dialog that is a different object from the latest
     * one at the time of the call, then asserts that it is showing. A dialog object the SDK shows
     * again is not detected.
     */
    Dialog awaitDialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gameBoxLogsInWhenThePlatformPrefersIt() throws Exception {
        game.gameBoxPreferred = true;
        // init runs again so the SDK picks up gameBoxPreferred, which setUp's init saw at its
        // earlier value.
        init();
        // No game box on the device: the login ends at once.
        OperateCenter.getInstance().login(activity, listener());
        // With nothing resolving the OAuth intent, the relay page opens and ends the login with
        // state 22 at once.
        OperateActivity relay = awaitPage();
        await(1);
        assertEquals("login false 22 ", calls.get(0));
        assertTrue(relay.isFinishing());
        // With the game box, its OAuth activity answers the player's state.
        ResolveInfo box = new ResolveInfo();
        box.activityInfo = new ActivityInfo();
        box.activityInfo.packageName = "com.m4399.gamecenter";
        box.activityInfo.name = "OauthActivity";
        // The ResolveInfo makes the OAuth action, limited to that package, resolvable through the
        // shadow package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.m4399.gamecenter.action.OAUTH").setPackage("com.m4399.gamecenter"), box);
        OperateCenter.getInstance().login(activity, listener());
        relay = awaitPage();
        // The relay started the OAuth activity for a result with client_id client-g-acc. The
        // returned state st-1 names account u-1, so the login succeeds.
        Intent asked = shadowOf(relay).getNextStartedActivityForResult().intent;
        assertEquals("client-g-acc", asked.getStringExtra("client_id"));
        shadowOf(relay).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("state", "st-1"));
        await(2);
        assertEquals("login true 16 u-1", calls.get(1));
        assertTrue(relay.isFinishing());
    }

    @Test
    public void setServerKeepsOnlyANumericServerId() {
        // Only "12" is kept: neither "0" nor "12a" replaces it, and the latest toast is the
        // server-error string.
        OperateCenter.getInstance().setServer("12");
        OperateCenter.getInstance().setServer("0");
        OperateCenter.getInstance().setServer("12a");
        assertEquals("12", OperateCenter.getInstance().getCurrentAccount().getServer());
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_api_account_server_error")),
                ShadowToast.getTextOfLatestToast());
    }
}
