/*
 * Drives the user center end to end under Robolectric, against a local PlatformServer whose
 * address goes into a system property before any test uses the SDK. initWithUser inits one game,
 * saves a user into SdkSession, then inits a second game so that init logs that user in.
 * openUserCenter taps the float ball and returns the object the user center registered on its
 * WebView; the tests call that object's methods directly, as the page's script would. idleUntil is
 * the wait every step relies on, and openSettings builds on openUserCenter for the settings tests.
 */
package cn.m4399.operate.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.FloatBallManager;
import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.index.VideoFragment;
import cn.m4399.operate.extension.person.PersonalSettingDialog;
import cn.m4399.operate.extension.person.ViceDialog;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The user center, from the float entry, with the page's part done through its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Shared by every test and by the static helpers. It is started once before the class and
     * stopped after it, so games and accounts one test adds stay registered for the tests after
     * it.
     */
    static PlatformServer server;
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        // Published under the SDK's package name before any test builds a config or calls init.
        System.setProperty("cn.m4399.operate.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh plain activity for each test. It is the context the configs are built from, and
        // the one whose started activities the checks read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the game with a saved user, whom init logs in again. */
    static void initWithUser(Activity activity, String gameKey, String state) throws Exception {
        // Both keys get recharge, the user center and customer service. The second init switches
        // the SDK to the "-again" key, and that game must offer the same pages.
        for (String key : new String[]{gameKey, gameKey + "-again"}) {
            PlatformServer.Game game = server.addGame(key);
            game.rechargeEnabled = true;
            game.userCenterEnabled = true;
            game.customerService = true;
        }
        server.addAccount(state, "u-" + state, "player").phone = "13800001234";
        // A one-element array, so the anonymous listener can count finished inits. The two waits
        // below key on the counts 1 and 2.
        final int[] inits = new int[1];
        InitGlobalCallback listener = new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                inits[0]++;
            }
        };
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(gameKey).build());
        OperateCenter.getInstance().init(activity, listener);
        idleUntil(() -> inits[0] == 1);
        // Init goes on to load the game's pay configuration, which names the game's union: each
        // init's load is awaited, so the first one's answer can't come after the second's.
        payUnionIs(gameKey);
        // Only uid and state are set, and they match the account added above. For example, state
        // "st-g-uc" pairs with uid "u-st-g-uc".
        UserModel saved = new UserModel();
        saved.uid = "u-" + state;
        saved.state = state;
        SdkSession.getInstance().setUser(saved);
        // Init of another game starts again, and logs the saved user in.
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(gameKey + "-again").build());
        OperateCenter.getInstance().init(activity, listener);
        // Both conditions must hold: a second finish alone does not prove the saved user was
        // logged in.
        idleUntil(() -> inits[0] == 2 && SdkSession.getInstance().isLoggedIn());
        payUnionIs(gameKey + "-again");
    }

    /**
     * Waits until a recharge config exists and names "union-" plus the key. After the second init
     * that is "union-g-uc-again", so a config still left from the first init does not match and
     * the wait goes on.
     */
    private static void payUnionIs(String gameKey) throws Exception {
        final String union = "union-" + gameKey;
        idleUntil(() -> RechargeContext.getInstance().getConfig() != null
                && union.equals(RechargeContext.getInstance().getConfig().gameUnion));
    }

    /**
     * At most 500 rounds of running the main looper and sleeping 10 ms, about five seconds. The
     * loop stops as soon as the condition holds. The last idle and the assert run even after an
     * early stop, so a condition that never held fails the test here.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /**
     * Finds the dialog's WebView by resource id and returns what is registered on it under that
     * JavaScript name.
     */
    static Object bridge(Dialog dialog, String name) {
        WebView web = dialog.findViewById(ResUtils.id("m4399_native_webview"));
        return shadowOf(web).getJavascriptInterface(name);
    }

    static UserCenterJsInterface openUserCenter(Activity activity, String game) throws Exception {
        initWithUser(activity, game, "st-" + game);
        // The float entry opens the user center.
        cn.m4399.operate.FabShareSession.tapBall();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
        // The cast fails the test if anything other than a UserCenterJsInterface is registered
        // under "opeNativeApi".
        return (UserCenterJsInterface) bridge(ShadowDialog.getLatestDialog(), "opeNativeApi");
    }

    @Test
    public void userCenterServesItsPageAndClosesOnRequest() throws Exception {
        UserCenterJsInterface js = openUserCenter(activity, "g-uc");
        UserCenterDialog dialog = (UserCenterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The uid is the one initWithUser saved: "u-" plus the state "st-g-uc". The game is the
        // second init's key, with its union.
        assertEquals("u-st-g-uc", new JSONObject(js.user()).getString("uid"));
        JSONObject game = new JSONObject(js.game());
        assertEquals("g-uc-again", game.getString("key"));
        assertEquals("union-g-uc-again", game.getString("union"));

        // The page has loaded: the placeholder goes.
        js.hidePlaceholder();
        // Runs whatever the bridge call left queued on the main looper before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isPageLoaded());
        assertEquals(View.GONE, dialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_parent")).getVisibility());

        // Once the page is in, an unread message shows its red dot.
        server.pages.latestMessage = "m-1";
        final WebView web = dialog.findViewById(ResUtils.id("m4399_native_webview"));
        // Reporting full progress by hand stands for the end of a page load. The wait then looks
        // for the red-dot script call among the URLs the WebView has loaded.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("opeApi.onMSGRedDotVisible"));

        // Values the page keeps are the user's own.
        assertEquals("{\"seen\":2}", js.sync("{\"seen\":2}"));
        // The coupon manager's data stores the value under the uid joined to the page's key,
        // "u-st-g-uc" plus "-seen".
        assertTrue(SdkSession.getInstance().getCouponManager().getData().has("u-st-g-uc-seen"));

        // A page opens its child window over the user center, and closes it.
        js.openNewWindow("{\"title\":\"Gifts\",\"url\":\"" + server.address() + "/gifts.html\",\"showNavigationBar\":true}");
        Dialog vice = ShadowDialog.getLatestDialog();
        assertTrue(vice instanceof ViceDialog && vice.isShowing());
        js.closeNewWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vice.isShowing());
        // Closing the child window leaves the user center under it showing.
        assertTrue(dialog.isShowing());

        // Customer service and full-screen videos open in the SDK's activity.
        js.serviceClick("{\"serviceUrl\":\"" + server.address() + "/kf.html\",\"config\":{\"title\":\"Help\"}}");
        // The fragment class name in the started intent's extra tells which page OperateActivity
        // will host.
        assertEquals(CustomerServiceFragment54.class.getName(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("AbsActivity.KEY_FRAGMENT"));
        js.openFullscreenVideo(server.address() + "/clip.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoFragment.class.getName(), video.getStringExtra("AbsActivity.KEY_FRAGMENT"));
        // The video intent is run in a real OperateActivity so that its back button can be tapped.
        Activity player = Robolectric.buildActivity(OperateActivity.class, video).setup().get();
        player.findViewById(ResUtils.id("m4399_ope_id_ib_back")).performClick();
        assertTrue(player.isFinishing());

        js.hideWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens the settings dialog through the bridge, then waits until its loading placeholder is
     * gone, so the rows are filled before the caller reads them.
     */
    static Dialog openSettings(Activity activity, String game) throws Exception {
        UserCenterJsInterface js = openUserCenter(activity, game);
        js.settingClick(false);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof PersonalSettingDialog);
        idleUntil(() -> settings.findViewById(ResUtils.id("m4399_ope_id_placeholder_container")).getVisibility() == View.GONE);
        return settings;
    }

    @Test
    public void settingsShowTheUsersRowsAndLogOut() throws Exception {
        final Dialog settings = openSettings(activity, "g-uc");

        View phone = settings.findViewById(ResUtils.id("m4399_ope_id_ll_bind_phone"));
        assertEquals("Phone", ((TextView) phone.findViewById(ResUtils.id("m4399_ope_id_user_center_setting"))).getText().toString());
        // The phone number set in initWithUser is shown with its middle four digits starred.
        assertEquals("138****1234", ((TextView) phone.findViewById(ResUtils.id("m4399_ope_id_user_setting_prompt"))).getText().toString());
        // A verified card can't be bound again.
        View card = settings.findViewById(ResUtils.id("m4399_ope_id_ll_id_card"));
        assertFalse(card.isEnabled());
        assertEquals(View.GONE, card.findViewById(ResUtils.id("m4399_ope_id_user_arrow")).getVisibility());

        // Logout goes through a confirm dialog. The wait needs the settings closed and the session
        // logged out, both at once.
        settings.findViewById(ResUtils.id("m4399_ope_id_btn_logout_account")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        idleUntil(() -> !settings.isShowing() && !SdkSession.getInstance().isLoggedIn());
    }

    @Test
    public void passwordPageOfAnExpiredLoginClosesAndLogsOut() throws Exception {
        Dialog settings = openSettings(activity, "g-pwd");
        // The state is changed after settings have loaded, so the password page's request carries
        // a state the server has no account for.
        SdkSession.getInstance().getUser().state = "st-expired";
        settings.findViewById(ResUtils.id("m4399_ope_id_ll_center_pwd")).performClick();
        final Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        idleUntil(() -> !password.isShowing() && !SdkSession.getInstance().isLoggedIn());
    }
}
