/*
 * Runs recharge from OperateCenter.recharge through RechargeActivity's pages to the game's
 * OnRechargeFinishedListener, under Robolectric, against a local PlatformServer that answers both
 * platform and pay requests. setUp registers a new game key for each test, inits the SDK with it,
 * waits for that game's pay config, and logs a user in by writing it into SdkSession. Each test
 * then opens the pay pages through openPayPages or startedPayPages and drives them with
 * confirmToPayPage and pageReturns. It checks the screens and also calls, the list that collects
 * every callback as a string; await is the polling wait.
 */
package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OrderFinished;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.User;
import cn.m4399.operate.aga.anti.AgaDialog;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.recharge.status.WechatMpFragment;
import cn.m4399.operate.server.PayHandlers;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Recharge from the game's call, through the pay pages, to onRechargeFinished, against the
 * platform's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * Shared by all tests. Orders, balances, closed channels and limits set on it carry over from
     * one test to the next, which is why each test gets its own game key.
     */
    private static PlatformServer server;
    /**
     * Counter behind the per-test key: the first test gets "g-pay-1", the next "g-pay-2". No test
     * then inherits a game another test set up, such as one with a closed channel.
     */
    private static int games;
    /** A game of its own for each test, which init sets up afresh. */
    private String gameKey;
    /**
     * Every callback into the test lands here as one string, for example "true 0 Paid" from
     * success, code and message. Tests compare the whole list's toString, so any extra callback
     * fails them.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity game;
    /**
     * Kept so that a test can pause and resume the pay activity it opened.
     */
    private ActivityController<RechargeActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        System.setProperty("cn.m4399.operate.server", server.address());
        // "g-cloud" is listed among the pay side's cloud games. "st-pay"/"u-pay" is the account
        // every setUp logs in.
        server.addGame("g-cloud").rechargeEnabled = true;
        server.pay.cloudGames.add("g-cloud");
        server.addAccount("st-pay", "u-pay", "payer");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared first: only the success test sets a coupon, and the server outlives each test.
        server.pay.coupon = null;
        gameKey = "g-pay-" + ++games;
        server.addGame(gameKey).rechargeEnabled = true;
        // Init uses the new key, and the login uses the account added in startServer.
        initAndLogin(gameKey, "st-pay", "u-pay");
    }

    private void initAndLogin(final String gameKey, String state, String uid) throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(game).setGameKey(gameKey).build());
        OperateCenter.getInstance().init(game, new OperateCenter.OnInitGlobalListener() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                calls.add("init");
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
            }
        });
        // Waits for the init callback before anything else reads SDK state.
        await(() -> calls.contains("init"));
        // Init loads the game's pay configuration; each test loads it again.
        await(() -> RechargeContext.getInstance().getConfig() != null
                && ("union-" + gameKey).equals(RechargeContext.getInstance().getConfig().gameUnion));
        // Cleared so that "init" never shows up in the lists the tests expect.
        calls.clear();
        login(state, uid);
    }

    /**
     * Logs in on the client side only, by writing the user into SdkSession. The server still
     * decides whether it knows the state, and the pay-check test relies on that.
     */
    private void login(String state, String uid) {
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = state;
        user.name = "payer";
        SdkSession.getInstance().setUser(user);
        // Reset on every login, so that no pay config set on cloudPay before this login is left
        // for the next recharge.
        RechargeContext.getInstance().cloudPay.payConfig = null;
    }

    private final OperateCenter.OnRechargeFinishedListener listener = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean success, int code, String message) {
            calls.add(success + " " + code + " " + message);
        }
    };

    /**
     * Checks once before idling, so a condition that already holds costs no looper run. Otherwise
     * it runs up to 500 rounds of idle plus a 10 ms sleep, about five seconds, and then fails with
     * "timed out". Unlike idleUntil in the user center test, there is no final idle.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.call();
        }
        assertTrue("timed out", met);
    }

    /** Pays 6 for "Gold" and opens the pay pages the SDK started. */
    private RechargeActivity openPayPages() throws Exception {
        // Amount 6, mark "mark-1" and subject "Gold". Several assertions in the tests rely on
        // these three values.
        OperateCenter.getInstance().recharge(game, 6, "mark-1", "Gold", listener);
        return startedPayPages();
    }

    private RechargeActivity startedPayPages() throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent from each poll. The wait also ends
        // on any callback, since a recharge the SDK answers at once adds to calls instead of
        // starting pages.
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null || !calls.isEmpty());
        assertEquals(calls.toString(), RechargeActivity.class.getName(), started[0].getComponent().getClassName());
        // The captured intent is run in a real RechargeActivity, driven by a controller the test
        // keeps.
        controller = Robolectric.buildActivity(RechargeActivity.class, started[0]).setup();
        RechargeActivity pages = controller.get();
        // The confirm button takes no tap within 2 s of the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return pages;
    }

    private static TextView text(Activity a, String id) {
        return a.findViewById(ResUtils.id(id));
    }

    /** Taps confirm and waits for the channel's pay page. */
    private Dialog confirmToPayPage(RechargeActivity pages) throws Exception {
        // The dialog shown before the tap is kept, so the wait can tell the new page from it. A
        // new dialog that is not yet showing keeps the wait going.
        final Dialog before = ShadowDialog.getLatestDialog();
        text(pages, "m4399_pay_tv_confirm").performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The page's own part: once paid there, it goes to the return URL. */
    private static void pageReturns(Dialog page, String orderId) {
        WebView web = page.findViewById(ResUtils.id("m4399_native_webview"));
        // Hands the return URL straight to the WebView client, as the page's redirect would, with
        // the order id as "porder".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://pay.operate-pay.example/sdk_pay_return.php?porder=" + orderId);
    }

    private static void awaitStatusPage(final RechargeActivity pages) throws Exception {
        // The status fragment stands for the end of a pay attempt, whatever its outcome. The idle
        // afterwards lets its views fill.
        await(() -> pages.currentFragment() instanceof PayStatusFragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidOrderEndsInSuccess() throws Exception {
        // The coupon the server hands out for a paid order, shown on the status page below.
        server.pay.coupon = new JSONObject().put("id", "c-1").put("quota", "5 off").put("condition", "30 and up")
                .put("expiry", "2027-01-01").put("receive_type", 1);
        RechargeActivity pages = openPayPages();
        assertEquals("Gold", text(pages, "m4399_pay_tv_commodity").getText().toString());
        // The default channel's label goes into the confirm button's text together with the
        // amount.
        assertEquals("Pay 6 with Alipay", text(pages, "m4399_pay_tv_confirm").getText().toString());

        Dialog page = confirmToPayPage(pages);
        PayHandlers.Order order = server.pay.lastOrder();
        // The server saw the order as the game asked for it: uid, amount 6, mark "mark-1" and the
        // default channel code "68".
        assertEquals("u-pay 6 mark-1 68", order.uid + " " + order.money + " " + order.mark + " " + order.chmod);
        // Marked paid before the page returns, so the check that follows finds the order paid.
        server.pay.markPaid(order.id);
        pageReturns(page, order.id);
        assertTrue(!page.isShowing());

        awaitStatusPage(pages);
        // RechargeRecords keys an order by its id and mark joined with "@".
        assertTrue(RechargeRecords.contains(order.id + "@mark-1"));
        // The paid order earned a coupon, which the user takes.
        await(() -> text(pages, "m4399_pay_coupon_receive_tv") != null);
        assertEquals("5 off", text(pages, "m4399_ope_id_tv_quota").getText().toString());
        assertEquals("Use: 30 and up", text(pages, "m4399_ope_id_tv_condition").getText().toString());
        text(pages, "m4399_pay_coupon_receive_tv").performClick();
        await(() -> "Coupon taken".equals(ShadowToast.getTextOfLatestToast()));
        pages.onBackPressed();
        // Back from the status page gives the listener exactly one result.
        assertEquals("[true 0 Paid]", calls.toString());
        assertTrue(pages.isFinishing());
    }

    @Test
    public void unpaidOrderEndsInFailure() throws Exception {
        RechargeActivity pages = openPayPages();
        Dialog page = confirmToPayPage(pages);
        String orderId = server.pay.lastOrder().id;
        // The page returns, but the pay server never saw the order paid.
        pageReturns(page, orderId);

        awaitStatusPage(pages);
        assertEquals(orderId, text(pages, "m4399_pay_status_order_pid").getText().toString());
        assertEquals(ResUtils.getString(ResUtils.stringId("m4399_pay_status_processing_subject")),
                text(pages, "m4399_pay_status_subject").getText().toString());
        assertEquals("Not paid yet", text(pages, "m4399_pay_status_details").getText().toString());

        // Help gives the channel's hotline; the order history lists the order as unfinished.
        text(pages, "m4399_pay_status_tool_help").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("400-100-1", text(pages, "m4399_pay_help_hotline").getText().toString());
        pages.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bar = pages.findViewById(ResUtils.id("m4399_navigation_bar"));
        // The bar's third child is the one that opens the history list read next.
        bar.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final LinearLayout history = pages.findViewById(ResUtils.id("m4399_pay_history_list"));
        await(() -> history.getChildCount() > 0);
        // The last row holds this test's order, as subject, amount and status separated by " | ".
        assertEquals("Gold | 6 | Unfinished", ((TextView) history.getChildAt(history.getChildCount() - 1)).getText().toString());
        pages.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier back left the history list; this one leaves the pay pages, and the
        // listener's single result is checked after it.
        pages.onBackPressed();
        assertEquals("[false 2 Not paid yet]", calls.toString());
    }

    @Test
    public void cancelledPayPageOrLeftChannelPageFails() throws Exception {
        RechargeActivity pages = openPayPages();
        // Back on the channel's pay page counts as a cancel, and it leads to the status page with
        // the cancelled subject.
        confirmToPayPage(pages).onBackPressed();
        awaitStatusPage(pages);
        assertEquals(ResUtils.getString(ResUtils.stringId("m4399_pay_status_cancelled_subject")),
                text(pages, "m4399_pay_status_subject").getText().toString());
        pages.onBackPressed();
        assertEquals("[false 1 The order was not paid]", calls.toString());

        // Leaving the channel page pays nothing either.
        calls.clear();
        // A second round in the same test: the pages are left from the first screen, before any
        // confirm.
        pages = openPayPages();
        pages.onBackPressed();
        assertEquals("[false 1 The order was not paid]", calls.toString());
    }

    @Test
    public void balancePaysFromTheUsersBalance() throws Exception {
        // A balance of 10 covers the 6. The wait on the balance text allows for it arriving after
        // the pages open.
        server.pay.setBalance("u-pay", 10);
        RechargeActivity pages = openPayPages();
        await(() -> text(pages, "m4399_pay_tv_balance").getText().toString().equals("Balance: 10.00"));

        RadioGroup channels = pages.findViewById(ResUtils.id("m4399_pay_channels"));
        // Three channel buttons, among them the balance under tag "0".
        assertEquals(3, channels.getChildCount());
        channels.findViewWithTag("0").performClick();
        assertEquals("Pay 6 with Balance", text(pages, "m4399_pay_tv_confirm").getText().toString());
        text(pages, "m4399_pay_tv_confirm").performClick();

        // Balance pays without a channel page, so the test goes straight to the status page.
        awaitStatusPage(pages);
        assertTrue(server.pay.lastOrder().paid);
        pages.onBackPressed();
        assertEquals("[true 0 Paid from balance]", calls.toString());
    }

    @Test
    public void closedChannelSaysWhyAndIsNotPaidThrough() throws Exception {
        // Closes channel "68" for this test's game, with the reason the button shows.
        server.pay.closeChannel(gameKey, "68", "(closed for upkeep)");
        RechargeActivity pages = openPayPages();
        // With "68" closed, the confirm button moves to the other channel.
        assertEquals("Pay 6 with WeChat", text(pages, "m4399_pay_tv_confirm").getText().toString());
        TextView alipay = pages.findViewById(ResUtils.id("m4399_pay_channels")).findViewWithTag("68");
        assertEquals("Alipay (closed for upkeep)", alipay.getText().toString());
        assertFalse(alipay.isEnabled());
        confirmToPayPage(pages);
        // The order is placed with channel code "69", not with the closed "68".
        assertEquals("69", server.pay.lastOrder().chmod);
    }

    @Test
    public void minorsOrderOverThePayLimitShowsTheLimitAndFails() throws Exception {
        server.addAccount("st-kid", "u-kid", "kid");
        // A limit of 5 is below the 6 that openPayPages asks for, so the confirm shows the limit
        // dialog in place of a pay page.
        server.pay.minorLimits.put("u-kid", 5);
        login("st-kid", "u-kid");
        RechargeActivity pages = openPayPages();
        Dialog limit = confirmToPayPage(pages);
        assertTrue(limit instanceof AgaDialog);
        assertEquals("Pay limit", ((TextView) limit.findViewById(ResUtils.id("m4399_ope_id_atv_title"))).getText().toString());
        assertTrue(((TextView) limit.findViewById(ResUtils.id("m4399_ope_id_atv_content"))).getText().toString()
                .matches("Players under 18 may pay up to 5 at a time. Today's limit resets in \\d+:\\d+:\\d+."));
        limit.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        // A one-second idle lets the dialog's close and the activity's finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[false 3 Over the pay limit for players under 18]", calls.toString());
        assertTrue(pages.isFinishing());
    }

    @Test
    public void wechatAppPaysAndIsConfirmedWhenTheUserComesBack() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under that name makes the app channel start it, not a web page.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        RechargeActivity pages = openPayPages();
        RadioGroup channels = pages.findViewById(ResUtils.id("m4399_pay_channels"));
        channels.findViewWithTag("69").performClick();
        text(pages, "m4399_pay_tv_confirm").performClick();
        await(() -> pages.currentFragment() instanceof WechatMpFragment);
        // The app's intent is started on the application, so it is read from there, not from the
        // game activity.
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", app.getPackage());

        // Still unpaid when the page first shows; paid in WeChat, confirmed when the user is back.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pages.currentFragment() instanceof WechatMpFragment);
        server.pay.markPaid(server.pay.lastOrder().id);
        // Pause then resume acts as the user coming back from the app. The resume triggers the
        // check that now finds the order paid.
        controller.pause().resume();
        awaitStatusPage(pages);
        pages.onBackPressed();
        assertEquals("[true 0 Paid]", calls.toString());
    }

    @Test
    public void cloudPaymentForAnotherGameReloadsThePayConfig() throws Exception {
        // A normal recharge first, so this game's config is loaded before the other game's payment
        // arrives.
        OperateCenter.getInstance().recharge(game, 6, "mark-0", "Gold", listener);
        startedPayPages().onBackPressed();
        calls.clear();
        // Kept by reference, so the later check proves a new config object was loaded.
        Object before = RechargeContext.getInstance().getConfig();

        Map<String, String> payment = new HashMap<>();
        // The device JSON names a different game key from the one setUp inited.
        payment.put("device", "{\"GAME_KEY\":\"g-other\"}");
        payment.put("uid", "u-pay");
        payment.put("pay_money", "30");
        payment.put("mark", "mark-c");
        payment.put("subject", "Gems");
        OperateCenter.getInstance().recharge(game, payment, listener);
        RechargeActivity pages = startedPayPages();
        assertTrue(before != RechargeContext.getInstance().getConfig());
        assertEquals("Gems", text(pages, "m4399_pay_tv_commodity").getText().toString());
        assertEquals("Pay 30 with Alipay", text(pages, "m4399_pay_tv_confirm").getText().toString());
    }

    @Test
    public void cloudSessionPaysWithoutThePayCheckAndReturnsToTheGame() throws Exception {
        // The pay check would forward this game's payments; a session in the cloud pays them here.
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(game).setGameKey("g-cloud").setForCloud(true).build());
        RechargeActivity pages = openPayPages();
        Dialog page = confirmToPayPage(pages);
        server.pay.markPaid(server.pay.lastOrder().id);
        pageReturns(page, server.pay.lastOrder().id);
        awaitStatusPage(pages);
        // The return-to-game control appears on the status page only after a wait.
        await(() -> text(pages, "m4399_pay_status_return_game_tv") != null);
        text(pages, "m4399_pay_status_return_game_tv").performClick();
        assertEquals("[true 0 Paid]", calls.toString());
    }

    @Test
    public void paidOrdersAreDeliveredOnce() throws Exception {
        // One paid order and one unpaid order are placed before any delivery listener exists.
        PayHandlers.Order paid = server.pay.place(gameKey, "u-pay", 30, "mark-d", true);
        server.pay.place(gameKey, "u-pay", 6, "mark-u", false);
        // Setting the listener is what triggers delivery of paid orders. Returning true accepts
        // each one.
        SingleGame.setDeliveringGoodsListener(new SingleGame.OnDeliveringGoodsListener() {
            @Override
            public boolean onDelivering(OrderFinished order) {
                calls.add(order.getOrderId() + " " + order.getMark() + " " + order.getMoney());
                return true;
            }
        });
        await(() -> paid.delivered);
        // Only the paid order is delivered, and only once.
        assertEquals("[" + paid.id + " mark-d 30]", calls.toString());

        // An order paid now is delivered as soon as it is confirmed.
        calls.clear();
        RechargeActivity pages = openPayPages();
        Dialog page = confirmToPayPage(pages);
        PayHandlers.Order now = server.pay.lastOrder();
        server.pay.markPaid(now.id);
        pageReturns(page, now.id);
        await(() -> now.delivered);
        assertEquals("[" + now.id + " mark-1 6]", calls.toString());
    }

    @Test
    public void payCheckAnswersTheGameWithoutPayPages() throws Exception {
        // A user the platform doesn't know is refused by the pay check.
        login("st-unknown", "u-unknown");
        OperateCenter.getInstance().recharge(game, 6, "mark-2", "Gold", listener);
        await(() -> !calls.isEmpty());
        assertEquals("[false 401 Log in to pay]", calls.toString());

        // A game that runs in the cloud forwards the payment to its player.
        calls.clear();
        // Re-inits with "g-cloud", which startServer listed as a cloud game on the pay side.
        initAndLogin("g-cloud", "st-pay", "u-pay");
        OperateCenter.getInstance().recharge(game, 6, "mark-3", "Gold", listener);
        await(() -> !calls.isEmpty());
        assertEquals("[true 42 " + ResUtils.getString(ResUtils.stringId("m4399_pay_cloud_message_forward")) + "]",
                calls.toString());
        // A forwarded payment starts no pay pages.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
