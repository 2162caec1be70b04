/*
 * Runs the real-name and anti-addiction flows on a saved user whom a restarted init logs in again,
 * against a local PlatformServer whose aga settings each test adjusts. setUp first resets the
 * initializer and sets up an account with no real name. It then runs a first init, and only after
 * that saves a UserModel, so the startGame call inside each test is the start that logs that user
 * in. The helpers pump the main looper until a new dialog or listener call appears. Tests read
 * dialog text and click views by resource id name.
 */
package cn.m4399.operate.aga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.User;
import cn.m4399.operate.aga.anti.AgaDialog;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The real-name job: a saved user without a real name is logged in again at init; the anti-cheat
 * answer's window asks for the real name, and the login ends once the platform took it.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Two 18-character ID numbers: these tests expect MINOR_ID to bring up the minor's
     * confirmation and ADULT_ID not to.
     */
    static final String ADULT_ID = "110105199003071239";
    static final String MINOR_ID = "110105201503071235";
    private static PlatformServer server;
    /**
     * Index 0 always holds setUp's init answer, because setUp's await(1) requires exactly one
     * entry, so each test's own answers start at index 1.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private PlatformServer.Account account;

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
        // The reset comes first so that setUp's init runs in full even after another test.
        restartInit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.addGame("g-aga");
        account = server.addAccount("st-aga", "u-aga", "kid");
        account.idCardState = 0;
        account.validateState = 0;
        // The server's aga settings are shared by every test, so they are reset here: window type
        // back to 1, and no play-time limits or bubbles.
        server.aga.windowType = 1;
        server.aga.playSeconds.clear();
        server.aga.bubbles.clear();
        // The flag starts enabled; the minor's confirmation switches it off.
        SdkSession.getInstance().flag.setEnabled(true);
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey("g-aga").build());
        OperateCenter.getInstance().init(activity, listener());
        await(1);
        // The user is saved after the first init has finished, so only the next init finds it and
        // logs it in again.
        UserModel saved = new UserModel();
        saved.uid = "u-aga";
        saved.state = "st-aga";
        SdkSession.getInstance().setUser(saved);
    }

    /** The next start of the game logs the saved user in again. */
    private void startGame() throws Exception {
        restartInit();
        OperateCenter.getInstance().init(activity, listener());
    }

    /** As a new start of the game (the initializer's state is not public). */
    static void restartInit() throws Exception {
        java.lang.reflect.Field state = OperateInitializer.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, 0);
    }

    @After
    public void tearDown() {
        SdkSession.getInstance().logout();
    }

    private OperateCenter.OnInitGlobalListener listener() {
        return new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                calls.add("init " + logged + " " + user.getUid());
            }
        };
    }

    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    /**
     * Waits, by object identity, for a dialog other than previous, then asserts that it is
     * showing. Passing null waits for the test's first dialog.
     */
    static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResUtils.id(id))).getText().toString();
    }

    static void click(Dialog d, String id) {
        d.findViewById(ResUtils.id(id)).performClick();
    }

    /**
     * Returns the real-name input dialog opened by the AgaDialog's positive button; the AgaDialog
     * itself stays open behind it.
     */
    private Dialog realNameWindow() throws Exception {
        startGame();
        Dialog aga = awaitDialog(null);
        assertTrue(aga instanceof AgaDialog);
        assertEquals("Real name needed", text(aga, "m4399_ope_id_atv_title"));
        assertEquals("Give your real name to play, kid.", text(aga, "m4399_ope_id_atv_content"));
        click(aga, "m4399_id_tv_positive");
        return awaitDialog(aga);
    }

    private void submit(Dialog info, String name, String id) {
        ((EditText) info.findViewById(ResUtils.id("m4399_ope_id_et_name"))).setText(name);
        ((EditText) info.findViewById(ResUtils.id("m4399_ope_id_et_id"))).setText(id);
        click(info, "m4399_ope_id_tv_submit");
    }

    @Test
    public void realNameGivenInTheWindowEndsTheLogin() throws Exception {
        Dialog info = realNameWindow();
        // The first dialog shown in the test is the AgaDialog.
        Dialog aga = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Real name", text(info, "m4399_ope_id_tv_title"));
        // Still one call: the restarted init does not finish while the real name is missing.
        assertTrue(calls.size() == 1);
        submit(info, "Zhang San", ADULT_ID);
        await(2);
        assertEquals("init true u-aga", calls.get(1));
        // Once the platform has taken the real name, the refreshed user has idCardState 3 and the
        // anti-cheat manager is verified. One second of looper time then closes both dialogs.
        assertEquals(3, SdkSession.getInstance().getUser().idCardState);
        assertTrue(SdkSession.getInstance().getAntiCheatManager().isVerified());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(info.isShowing());
        assertFalse(aga.isShowing());
    }

    @Test
    public void minorConfirmsTheIdNumberBeforeItIsSent() throws Exception {
        Dialog info = realNameWindow();
        submit(info, "Li Si", MINOR_ID);
        Dialog ok = awaitDialog(info);
        assertFalse(info.isShowing());
        assertEquals("Under 18", text(ok, "m4399_ope_id_tv_title"));
        assertEquals(1, calls.size());
        // While the confirmation is open, the flag is off and no init answer has arrived.
        assertFalse(SdkSession.getInstance().flag.isEnabled());
        // "Change it" brings the real-name window back; "It is right" sends the real name.
        click(ok, "m4399_id_tv_negative");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isShowing());
        // This second submit of the same number is sent without any confirmation being clicked,
        // and the init then finishes.
        submit(info, "Li Si", MINOR_ID);
        await(2);
        assertEquals("init true u-aga", calls.get(1));
    }

    @Test
    public void idNumberFailingItsCheckDigitIsSentWithoutTheMinorsConfirmation() throws Exception {
        Dialog info = realNameWindow();
        // The 18th character is replaced by "0". This number goes to the platform without the
        // confirmation, and the flag stays enabled.
        submit(info, "Li Si", MINOR_ID.substring(0, 17) + "0");
        await(2);
        assertEquals("init true u-aga", calls.get(1));
        assertTrue(SdkSession.getInstance().flag.isEnabled());
    }

    @Test
    public void windowOfTypeFourStandsInForTheAntiAddictionWindowUntilClosed() throws Exception {
        server.aga.windowType = 4;
        startGame();
        Dialog aga = awaitDialog(null);
        click(aga, "m4399_id_tv_positive");
        Dialog extra = awaitDialog(aga);
        // After one second the type-four window has taken the anti-addiction window's place. Its
        // close icon shows that window again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(aga.isShowing());
        assertEquals("Real name", text(extra, "m4399_ope_id_tv_title"));
        click(extra, "m4399_ope_id_iv_close");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(extra.isShowing());
        assertTrue(aga.isShowing());
    }

    @Test
    public void realNameUnderCheckIsFollowedOnItsPageUntilThePageTellsItPassed() throws Exception {
        account.idCardState = 2;
        startGame();
        Dialog check = awaitDialog(null);
        assertEquals("Your real name is being checked", text(check, "m4399_ope_id_atv_title"));
        assertEquals("kid", text(check, "m4399_ope_id_tv_account"));
        click(check, "m4399_ope_id_tv_review");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString(), page.getExtras().toString().contains("review?uid=u-aga"));

        // The page tells that the check passed, then closes; the user is refreshed and checked again.
        ActivityController<OperateActivity> host = Robolectric.buildActivity(OperateActivity.class, page).setup();
        // setup attaches the page's fragments, and the first one is the ForeignFragment that
        // receives the page's messages.
        ForeignFragment foreign = (ForeignFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        // The state changes before the message is sent, so the refresh the message triggers reads
        // 3.
        account.idCardState = 3;
        foreign.send("{\"name\":\"sec:realname/updated\"}");
        // Destroying the host closes the page. The user is then refreshed and checked again, and
        // the init finishes.
        host.destroy();
        await(2);
        assertEquals("init true u-aga", calls.get(1));
        assertEquals(3, SdkSession.getInstance().getUser().idCardState);
    }

    @Test
    public void bubbleOfTheAnswerShowsOverTheGameForItsDuration() throws Exception {
        account.idCardState = 3;
        server.aga.bubbles.put("u-aga", "Mind your play time.");
        startGame();
        await(2);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        TextView content = bubble.getContentView().findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        // The shown content is the server's bubble text followed by " Rules". Three seconds of
        // looper time hide the bubble.
        assertEquals("Mind your play time. Rules", content.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(bubble.isShowing());
    }

    @Test
    public void limitedPlayTimeCountsDownThenTheCheckAgainEndsIt() throws Exception {
        account.idCardState = 4;
        // A one-second limit for this user, so the countdown starts at "0:1", minutes then
        // seconds.
        server.aga.playSeconds.put("u-aga", 1);
        startGame();
        await(2);
        assertEquals("init true u-aga", calls.get(1));
        Dialog countdown = awaitDialog(null);
        assertEquals("Time left today: 0:1", text(countdown, "m4399_ope_id_atv_content"));
        // Both clocks move past one second, real time by the sleep and the looper by idleFor. The
        // countdown reads "0:0" and the time-up dialog opens.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog up = awaitDialog(countdown);
        assertEquals("Time is up", text(up, "m4399_ope_id_atv_title"));
        assertEquals("Time left today: 0:0", text(countdown, "m4399_ope_id_atv_content"));
        // Once the time has run out, the anti-cheat manager is no longer verified.
        assertFalse(SdkSession.getInstance().getAntiCheatManager().isVerified());
    }
}
