/*
 * Checks init through OperateCenter and through the AdGame, SingleGame, M4399GameBoxClient and
 * ExclusiveAgent wrappers, against a local PlatformServer that logs each request as "<path> <kind>
 * <game key>". Tests set game flags that steer init, such as forced upgrade, startup dialog, login
 * popup, platform login and activation, then start init and idle the main looper until listener
 * entries or dialogs appear. Assertions then read calls, server.requests, the latest toast and the
 * shown dialog. Where a test simulates a new start of the game, it sets OperateInitializer.state
 * to 0, as setUp does before each test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Init through each public entry, against the platform's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateInitTest {
    /**
     * Shared by all tests of the class; started before the first and stopped after the last.
     */
    private static PlatformServer server;
    /**
     * Listener entries such as "init false ", "init true u-1", "inited" or "activation 2 not
     * activated", in the order they arrived.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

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
    public void setUp() {
        // Resets init to its starting state so each test starts a full init rather than getting
        // the answer of an earlier test.
        OperateInitializer.state = 0;
        // Cleared so contains checks on requests only see this test's traffic.
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private OperateConfig config(String gameKey) {
        return new OperateConfig.Builder(activity).setGameKey(gameKey).build();
    }

    /**
     * Records "init <logged> <uid>"; with no logged-in user the uid is empty, which gives "init
     * false " with a trailing space.
     */
    private OperateCenter.OnInitGlobalListener listener() {
        return new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                calls.add("init " + logged + " " + user.getUid());
            }
        };
    }

    /**
     * Used with the wrappers, whose callback takes no arguments and just records "inited".
     */
    private OpeInitedListener inited() {
        return new OpeInitedListener() {
            @Override
            public void onInitFinished() {
                calls.add("inited");
            }
        };
    }

    /** Idles the main looper until {@code n} calls came, or a few seconds passed. */
    private void awaitCalls(int n) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms sleeps, about five seconds; the assertion wants
        // exactly n entries, so an extra answer fails the test too, and the message shows what
        // arrived.
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    /**
     * Sets the config before init, which reads the game key from it, then waits for the single
     * answer.
     */
    private void initCenter(String gameKey) throws InterruptedException {
        OperateCenter.getInstance().setConfig(config(gameKey));
        OperateCenter.getInstance().init(activity, listener());
        awaitCalls(1);
    }

    @Test
    public void initFetchesTheConfigurationAndAnswersTheListener() throws Exception {
        server.addGame("g-init");
        initCenter("g-init");
        // No saved user: init ends not logged in, with an empty user.
        assertEquals("init false ", calls.get(0));
        assertTrue(OperateInitializer.isInitialized());
        assertEquals("g-init", OperateCenter.getInstance().getConfig().getGameKey());
        // The configuration fetch for this key must have reached the server.
        assertTrue(server.requests.toString(), server.requests.contains("/openapiv2/conf.html init g-init"));
    }

    @Test
    public void failedConfigurationShowsErrorAndAnswersFalse() throws Exception {
        // "g-unknown" was never added to the server, so the config fetch fails; the listener is
        // still answered, with false, and a toast names the error.
        initCenter("g-unknown");
        assertEquals("init false ", calls.get(0));
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_init_config_error")),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * A cloud config that fails shows the cloud error toast and leaves the SDK not initialized, so
     * a later init can try again.
     */
    @Test
    public void failedCloudConfigurationLeavesInitToBeTriedAgain() throws Exception {
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity)
                .setGameKey("g-cloud-unknown").setForCloud(true).build());
        OperateCenter.getInstance().init(activity, listener());
        awaitCalls(1);
        assertEquals("init false ", calls.get(0));
        assertEquals(ResUtils.getString(ResUtils.string("m4399_pay_cloud_error_init")),
                ShadowToast.getTextOfLatestToast());
        assertFalse(OperateInitializer.isInitialized());
    }

    @Test
    public void secondInitWhileInitializingIsRefused() throws Exception {
        server.addGame("g-reentry");
        OperateCenter.getInstance().setConfig(config("g-reentry"));
        // The second init comes while the first is still running; it must bring no second answer
        // and no second config fetch.
        OperateCenter.getInstance().init(activity, listener());
        OperateCenter.getInstance().init(activity, listener());
        awaitCalls(1);
        // An extra wait and idle give a refused second init time to answer if it wrongly did.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        // Counts config fetches of kind "init" for any game; one means the second call never
        // reached the server.
        int fetches = 0;
        for (String r : server.requests) {
            fetches += r.startsWith("/openapiv2/conf.html init") ? 1 : 0;
        }
        assertEquals(1, fetches);
    }

    /**
     * After a finished init, init with the same key answers at once: the assertion runs without
     * idling, and no new config fetch is made.
     */
    @Test
    public void initAgainWithTheSameKeyAnswersAtOnce() throws Exception {
        server.addGame("g-same");
        initCenter("g-same");
        server.requests.clear();
        OperateCenter.getInstance().init(activity, listener());
        assertEquals(2, calls.size());
        assertFalse(server.requests.contains("/openapiv2/conf.html init g-same"));
    }

    /**
     * Three refused cases: an empty game key, a null listener, and a null config; none answers a
     * listener, reaches the server, or marks the SDK initialized.
     */
    @Test
    public void badArgumentsAreRefusedWithoutACall() throws Exception {
        server.addGame("g-args");
        OperateCenter.getInstance().setConfig(config(""));
        OperateCenter.getInstance().init(activity, listener());
        OperateCenter.getInstance().setConfig(config("g-args"));
        OperateCenter.getInstance().init(activity, null);
        OperateCenter.getInstance().setConfig(null);
        OperateCenter.getInstance().init(activity, listener());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertFalse(server.requests.toString().contains("g-args"));
        assertFalse(OperateInitializer.isInitialized());
        // The M4399GameBoxClient wrapper with a null listener must throw IllegalArgumentException.
        try {
            M4399GameBoxClient.init(activity, config("g-args"), null);
            throw new AssertionError("null listener accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Waits until a dialog newer than previous is the latest, for about five seconds at most, then
     * asserts it is showing and returns it.
     */
    private Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Both a forced upgrade and a forced startup dialog are set; init must wait for each to be
     * dismissed in turn before answering.
     */
    @Test
    public void forcedUpgradeThenStartupDialogHoldInitUntilDismissed() throws Exception {
        PlatformServer.Game game = server.addGame("g-startup");
        game.upgradeRequired = true;
        game.upgradeAvailable = true;
        game.startupEnabled = true;
        game.startupForced = true;
        OperateCenter.getInstance().setConfig(config("g-startup"));
        OperateCenter.getInstance().init(activity, listener());
        // The dialog that was latest before init, possibly one from an earlier test, is the
        // baseline for the first new one.
        Dialog upgrade = awaitDialog(ShadowDialog.getLatestDialog());
        // The forced upgrade must have made the server check for an upgrade for this game.
        assertTrue(server.requests.contains("/openapiv2/conf.html upgrade g-startup"));
        upgrade.dismiss();
        Dialog startup = awaitDialog(upgrade);
        // The startup dialog is up, and the listener still has no answer.
        assertTrue(calls.isEmpty());
        startup.dismiss();
        awaitCalls(1);
    }

    @Test
    public void failedForcedUpgradeCheckStillEndsInit() throws Exception {
        PlatformServer.Game game = server.addGame("g-upgrade-down");
        game.upgradeRequired = true;
        game.upgradeCheckDown = true;
        initCenter("g-upgrade-down");
        assertEquals("init false ", calls.get(0));
    }

    @Test
    public void loginPopupAsksToLogInWhenNoUserIsSaved() throws Exception {
        // The login popup dialog is shown when no user is saved; its title names the game key.
        server.addGame("g-popup").loginPopup = true;
        Dialog before = ShadowDialog.getLatestDialog();
        initCenter("g-popup");
        Dialog popup = awaitDialog(before);
        TextView title = popup.findViewById(ResUtils.id("m4399_ope_id_tv_title"));
        assertEquals("Log in to g-popup", title.getText().toString());
    }

    /**
     * The first init runs with no user; the user is then saved, and a second init after a state
     * reset stands for the next start of the game.
     */
    @Test
    public void savedUserIsLoggedInAgainByInit() throws Exception {
        PlatformServer.Game game = server.addGame("g-user");
        game.rechargeEnabled = true;
        game.userCenterEnabled = true;
        server.addAccount("st-1", "u-1", "player");
        initCenter("g-user");
        UserModel saved = new UserModel();
        saved.uid = "u-1";
        saved.state = "st-1";
        SdkSession.getInstance().setUser(saved);

        // The next start of the game logs the saved user in again.
        OperateInitializer.state = 0;
        OperateCenter.getInstance().init(activity, listener());
        awaitCalls(2);
        assertEquals("init true u-1", calls.get(1));
        assertEquals("player", OperateCenter.getInstance().getCurrentAccount().getName());
        // Logging in a user of a game with recharge enabled also fetches the pay configuration.
        assertTrue(server.requests.contains("/openapiv2/conf.html pay g-user"));
        assertTrue(FloatBallManager.getInstance().isShowing());
        // Leaves no logged-in user for the tests that follow.
        SdkSession.getInstance().logout();
    }

    /**
     * Each wrapper answers OpeInitedListener once; state is reset between them so each runs a full
     * init with the same key.
     */
    @Test
    public void wrappersAnswerOpeInitedListener() throws Exception {
        server.addGame("g-wrap");
        AdGame.init(activity, config("g-wrap"), inited());
        awaitCalls(1);
        OperateInitializer.state = 0;
        SingleGame.init(activity, config("g-wrap"), inited());
        awaitCalls(2);
        OperateInitializer.state = 0;
        M4399GameBoxClient.init(activity, config("g-wrap"), inited());
        awaitCalls(3);
        // After M4399GameBoxClient.init, the activity asks for sensor landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void exclusiveAgentReportsInitThenActivation() throws Exception {
        // Platform login with activation state 2 makes init run an activation check after it
        // answers.
        PlatformServer.Game game = server.addGame("g-agent");
        game.platformLogin = true;
        game.activationState = 2;
        ExclusiveAgent.OnInitGlobalListener agent = new ExclusiveAgent.OnInitGlobalListener() {
            @Override
            public void onInitFinished() {
                calls.add("inited");
            }

            @Override
            public void onActivationState(int state, String message) {
                calls.add("activation " + state + " " + message);
            }
        };
        ExclusiveAgent.init(activity, config("g-agent"), agent);
        awaitCalls(2);
        // The init answer comes first, then the activation result with state 2 and its message.
        assertEquals("inited", calls.get(0));
        assertEquals("activation 2 not activated", calls.get(1));
        assertTrue(server.requests.contains("/openapiv2/conf.html activation g-agent"));
        // The window asks for an activation code: a wrong one is refused and it stays, a right one activates.
        Dialog window = ShadowDialog.getLatestDialog();
        game.activationCodes.add("RIGHT123");
        // A wrong code then the right one; each submit gives one more activation entry, and the
        // window stays open only for the code that starts with "W".
        for (String code : new String[]{"WRONG123", "RIGHT123"}) {
            ((TextView) window.findViewById(ResUtils.id("m4399_ea_id_cdk_input"))).setText(code);
            window.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
            awaitCalls(calls.size() + 1);
            assertEquals(code.startsWith("W"), window.isShowing());
        }
        // A refused code answers state 404, and the same message is shown in the window.
        assertEquals("activation 404 activation code WRONG123 refused", calls.get(2));
        TextView message = window.findViewById(ResUtils.id("m4399_ope_id_tv_message"));
        assertEquals("activation code WRONG123 refused", message.getText().toString());
        assertEquals("activation 1 activated", calls.get(3));
        // Some log line must hold "APP_DID_FINISH_LAUNCHING", which ties the launch event to this
        // activation run.
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            tracked |= item.msg.contains("APP_DID_FINISH_LAUNCHING");
        }
        assertTrue(tracked);

        // Once per process: neither init nor activation runs again.
        server.requests.clear();
        ExclusiveAgent.init(activity, config("g-agent"), agent);
        final List<AlResult<Void>> again = new ArrayList<>();
        OperateSdk.getInstance().login(activity, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                again.add(result);
            }
        });
        // The login answers synchronously: its result is read without idling, and it failed.
        assertFalse(again.get(0).success());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the four entries of the first run after idling.
        assertEquals(4, calls.size());
        assertFalse(server.requests.contains("/openapiv2/conf.html activation g-agent"));
    }

    @Test
    public void loginAnswersAFailedActivationAsFailed() throws Exception {
        PlatformServer.Game game = server.addGame("g-inactive");
        game.platformLogin = true;
        game.activationState = 2;
        initCenter("g-inactive");
        // As a new start of the game: activation runs once per process.
        Field field = OperateSdk.class.getDeclaredField("activationStarted");
        field.setAccessible(true);
        AtomicBoolean started = (AtomicBoolean) field.get(null);
        started.set(false);
        OperateSdk.getInstance().login(activity, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                calls.add("login " + result.success() + " " + result.code());
            }
        });
        awaitCalls(2);
        // Cleared again so later tests also start with activation not run.
        started.set(false);
        // The failed login answers with code 2, the activation state the game was given.
        assertEquals("login false 2", calls.get(1));
    }

    @Test
    public void centerKeepsConfigAndListener() {
        // OperateCenter keeps the same config object it was given, and setSupportExcess writes
        // into that object.
        assertNotNull(OperateCenter.getVersion());
        OperateConfig config = config("");
        OperateCenter center = OperateCenter.getInstance();
        center.setConfig(config);
        assertSame(config, center.getConfig());
        center.setSupportExcess(true);
        assertTrue(config.isSupportExcess());
        // Kept even when init refuses the config.
        OperateCenter.OnInitGlobalListener l = listener();
        // The empty game key makes init refuse the config, yet the listener passed to init is
        // still stored.
        center.init(activity, l);
        assertSame(l, center.getOnInitGlobalListener());
    }

    @Test
    public void actionsReachTheirListeners() throws Exception {
        server.addGame("g-action");
        initCenter("g-action");
        final List<Object> got = new ArrayList<>();
        // A listener registered for "share" gets the Intent passed to perform; an action with no
        // listener returns UNSUPPORTED.
        OperateAction.support("share", new OpeResultListener() {
            @Override
            public void onResult(int code, Object result) {
                got.add(result);
            }
        });
        Intent intent = new Intent("share");
        assertEquals(OperateCode.SUCCESS, OperateAction.perform("share", intent));
        assertSame(intent, got.get(0));
        assertEquals(OperateCode.UNSUPPORTED, OperateAction.perform("unknown"));
    }
}
