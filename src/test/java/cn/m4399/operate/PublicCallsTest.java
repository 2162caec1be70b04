/*
 * Checks the community pages the SDK opens for a game and the exclusive agent's calls, each from
 * its public call after a saved user was logged in. login() adds two games, key and key plus
 * "-again", inits the first without a user, saves the account, then inits the second so that init
 * logs the saved user in. With the game box app registered in the shadow package manager, each
 * page call starts an activity whose intent started() reads; without it, the call shows a tip
 * dialog or a toast. The agent's calls work only while OperateSdk.sdkReady is set, which the agent
 * test sets and resets itself.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.server.CommunityHandlers;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The game's pages on the platform and the exclusive agent's calls, each from its public call.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * One server for the class; games added by one test stay for the others, so each test uses its
     * own key.
     */
    private static PlatformServer server;
    private Activity activity;
    /**
     * Listener answers recorded as "<code> <result>" in arrival order.
     */
    private final List<String> results = new ArrayList<>();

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the game, then again as "-again" with a saved user, whom init logs in; the game gets a community when one is given. */
    private void login(String key, CommunityHandlers.Community community) throws Exception {
        // The account has state "st-<key>" and uid "u-<key>"; tests read both back from intents
        // and URLs.
        server.addAccount("st-" + key, "u-" + key, "player");
        final int[] inits = new int[1];
        // Round one inits key with no user; the user saved at its end makes the init of key plus
        // "-again" log that user in.
        for (String k : new String[]{key, key + "-again"}) {
            PlatformServer.Game game = server.addGame(k);
            game.rechargeEnabled = true;
            game.userCenterEnabled = true;
            // The same community, when given, is put under both keys, so the logged-in game has
            // it.
            if (community != null) {
                server.community.communities.put(k, community);
            }
            OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(k).build());
            OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
                @Override
                public void onInitFinished(boolean logged, User user) {
                    inits[0]++;
                }
            });
            // Waits for one answer after the first round and two after the second.
            idleUntil(() -> inits[0] == (k.equals(key) ? 1 : 2));
            UserModel saved = new UserModel();
            saved.uid = "u-" + key;
            saved.state = "st-" + key;
            SdkSession.getInstance().setUser(saved);
        }
        // The second init's login may finish after its answer, so this waits for the session to be
        // logged in.
        idleUntil(() -> SdkSession.getInstance().isLoggedIn());
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so UI posted with the answer runs before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /**
     * The values the page tests check: gameId 42 goes into game_id extras, circleId "9" into
     * circle and forum ids, postId "77" into the post id.
     */
    private CommunityHandlers.Community community() {
        CommunityHandlers.Community c = new CommunityHandlers.Community();
        c.forumEnabled = true;
        c.comments = 3;
        c.postId = "77";
        c.gameId = 42;
        c.circleId = "9";
        return c;
    }

    /**
     * Runs pending tasks, then takes the next activity the test activity started; asserts that one
     * was started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /**
     * Reads the message of the latest dialog and dismisses it so it does not stay showing for the
     * next call.
     */
    private String tip() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(ResUtils.id("m4399_ope_id_tv_message"))).getText().toString();
        dialog.dismiss();
        return text;
    }

    private OpeResultListener listener() {
        return new OpeResultListener() {
            @Override
            public void onResult(int code, Object result) {
                results.add(code + " " + result);
            }
        };
    }

    @Test
    public void gamePagesOpenInTheGameBox() throws Exception {
        login("g-box-in", community());
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Main");
        // Registers the box app's activity for the router and three page actions, for m4399 VIEW
        // links, and as a launcher, so each page call can resolve to it.
        pm.addActivityIfNotPresent(box);
        for (String action : new String[]{GameBoxLauncher.ACTION_ROUTER, "com.m4399.gamecenter.action.ZONE_TOPIC",
                "com.m4399.gamecenter.action.GAME_DETAILS", "com.m4399.gamecenter.action.FORUMS_DETAILS"}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(box, filter);
        }
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("m4399");
        pm.addIntentFilterForActivity(box, view);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(box, main);
        OperateCenter center = OperateCenter.getInstance();

        center.showActivityDetail(activity, 12, "a b&c");
        // The url argument is form-encoded into the link: "a b&c" becomes "a+b%26c".
        assertEquals("m4399://activityDetail?id=12&url=a+b%26c", started().getDataString());

        center.showCoupon(activity);
        Intent coupon = started();
        assertEquals("coupon/center", coupon.getStringExtra("routerUrl"));
        // The logged-in user's uid and the community's game id go along with the coupon page.
        assertEquals("u-g-box-in", coupon.getStringExtra("uid"));
        assertEquals(42, coupon.getIntExtra("game_id", 0));

        center.showGameCommentArea(activity);
        Intent comments = started();
        assertEquals("com.m4399.gamecenter.action.ZONE_TOPIC", comments.getAction());
        assertEquals(42, comments.getIntExtra("game_id", 0));

        center.showGameDetail(activity);
        Intent detail = started();
        assertEquals("com.m4399.gamecenter.action.GAME_DETAILS", detail.getAction());
        // Game details takes the game id as a string, unlike the int extras elsewhere.
        assertEquals("42", detail.getStringExtra("game_id"));
        center.showGameForum(activity);
        Intent forums = started();
        assertEquals("com.m4399.gamecenter.action.FORUMS_DETAILS", forums.getAction());
        assertEquals("9", forums.getStringExtra("circle_id"));

        center.showGameForumDetail(activity, 8);
        Intent forum = started();
        assertEquals("gamedetail/activity", forum.getStringExtra("routerUrl"));
        assertEquals(42, forum.getIntExtra("game_id", 0));
        // The tab argument 8 goes into the current-item extra.
        assertEquals(8, forum.getIntExtra("com.m4399.gamecenter.tab.current.item", -1));

        center.showGift(activity);
        Intent post = started();
        assertEquals("gamehub/post_detail", post.getStringExtra("routerUrl"));
        // Post id "77" and circle id "9" arrive as ints in the gift page intent.
        assertEquals(77, post.getIntExtra("intent.extra.gamehub.post.id", 0));
        assertEquals(9, post.getIntExtra("intent.extra.gamehub.forums.id", 0));

        center.startGameBox(activity);
        // startGameBox launches the registered box component itself.
        assertEquals(box, started().getComponent());
    }

    @Test
    public void gamePagesWithoutTheGameBoxSayWhatIsMissing() throws Exception {
        // No community and no box app: each page call explains what is missing instead of starting
        // an activity.
        login("g-box-out", null);
        OperateCenter center = OperateCenter.getInstance();
        center.showActivityDetail(activity, 12, "x");
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_game_box_down_msg_ask")), tip());
        center.showCoupon(activity);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_game_box_coupon_tip")), tip());
        center.showGift(activity);
        // The forum tip names the game that was logged in last, key plus "-again".
        assertEquals("Install the game box to join the forum of \u300ag-box-out-again\u300b.", tip());
        center.startGameBox(activity);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_game_box_empty_description")), tip());

        // A game without comments or forum says so.
        center.showGameCommentArea(activity);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_main_empty_no_inited")), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        center.showGameForumDetail(activity, 8);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_main_game_have_no_forum")), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void exclusiveAgentOpensPagesAndRedeemsCodes() throws Exception {
        login("g-agent-calls", community());
        // Until init with platform login finished, the agent's calls do nothing.
        ExclusiveAgent.openGiftDetailById(activity, "gift-5");
        // Before sdkReady is set, the gift flag is false and no gift page opens.
        assertFalse(ExclusiveAgent.isGiftEnabled() || ShadowDialog.getLatestDialog() instanceof HtmlFullScreenDialog);
        // As InitListener sets it once an init with platform login finishes (OperateInitTest).
        OperateSdk.sdkReady.set(true);
        // The finally block clears sdkReady so later tests start with the agent not ready.
        try {
            assertTrue(ExclusiveAgent.isGiftEnabled());
            assertTrue(ExclusiveAgent.isHasActivity());
            ExclusiveAgent.openGameHub(activity);
            assertTrue(ExclusiveAgent.isGameHubEnabled());

            ExclusiveAgent.openGameDetail(activity);
            // No box app is registered here, so game details shows the install tip.
            assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_game_box_down_msg_ask")), tip());

            ExclusiveAgent.openGiftDetailById(activity, "gift-5");
            Dialog gifts = ShadowDialog.getLatestDialog();
            assertTrue(gifts instanceof HtmlFullScreenDialog && gifts.isShowing());
            String url = shadowOf((WebView) gifts.findViewById(ResUtils.id("m4399_native_webview"))).getLastLoadedUrl();
            // The gift page URL is built on this server from the user's state and the id given as
            // channel.
            assertEquals(server.address() + "/coupon.html?state=st-g-agent-calls&channel=gift-5", url);
            gifts.dismiss();

            ExclusiveAgent.openActivityDetailById(activity, "act-1");
            // Opening an activity detail shows the user center dialog, and the activity flag is
            // then set.
            assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
            assertTrue(ExclusiveAgent.isActivityEnabled());

            // A gift code works once: the first use succeeds on channel ch-2, the same code a
            // second time fails.
            server.community.giftCodes.add("CODE-1");
            ExclusiveAgent.useGiftCode("CODE-1", "ch-2", listener());
            idleUntil(() -> results.size() == 1);
            ExclusiveAgent.useGiftCode("CODE-1", "ch-2", listener());
            idleUntil(() -> results.size() == 2);
            assertEquals(OperateCode.SUCCESS + " Gift taken on ch-2", results.get(0));
            assertEquals(OperateCode.FAILED + " Unknown gift code", results.get(1));

            // Activity codes are registered as "<activity id> <code>", so the same code for act-2
            // is refused.
            server.community.activityCodes.add("act-1 A-7");
            ExclusiveAgent.useActivityCode("act-1", "A-7", listener());
            idleUntil(() -> results.size() == 3);
            ExclusiveAgent.useActivityCode("act-2", "A-7", listener());
            idleUntil(() -> results.size() == 4);
            assertEquals(OperateCode.SUCCESS + " Code used", results.get(2));
            assertEquals(OperateCode.FAILED + " Unknown activity code", results.get(3));
        } finally {
            OperateSdk.sdkReady.set(false);
        }
    }
}
