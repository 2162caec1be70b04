package cn.m4399.operate.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.status.PayStatusFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Recharge from the game's call, through the pay pages, to onRechargeFinished, against the
 * platform's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private static PlatformServer server;
    private final List<String> calls = new ArrayList<>();
    private Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        System.setProperty("cn.m4399.operate.server", server.address());
        server.addGame("g-pay").rechargeEnabled = true;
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
        initAndLogin("g-pay", "st-pay", "u-pay");
    }

    private void initAndLogin(String gameKey, String state, String uid) throws Exception {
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
        await(() -> calls.contains("init"));
        calls.clear();
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = state;
        user.name = "payer";
        SdkSession.getInstance().setUser(user);
        RechargeContext.getInstance().cloudPay.payConfig = null;
    }

    private final OperateCenter.OnRechargeFinishedListener listener = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean success, int code, String message) {
            calls.add(success + " " + code + " " + message);
        }
    };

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
        OperateCenter.getInstance().recharge(game, 6, "mark-1", "Gold", listener);
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null || !calls.isEmpty());
        assertEquals(calls.toString(), RechargeActivity.class.getName(), started[0].getComponent().getClassName());
        RechargeActivity pages = Robolectric.buildActivity(RechargeActivity.class, started[0]).setup().get();
        // The confirm button takes no tap within 2 s of the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return pages;
    }

    private static TextView text(Activity a, String id) {
        return a.findViewById(ResUtils.id(id));
    }

    /** Taps confirm and waits for the channel's pay page. */
    private Dialog confirmToPayPage(RechargeActivity pages) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        text(pages, "m4399_pay_tv_confirm").performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The page's own part: once paid there, it goes to the return URL. */
    private static void pageReturns(Dialog page, String orderId) {
        WebView web = page.findViewById(ResUtils.id("m4399_native_webview"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://pay.operate-pay.example/sdk_pay_return.php?porder=" + orderId);
    }

    private static void awaitStatusPage(final RechargeActivity pages) throws Exception {
        await(() -> pages.currentFragment() instanceof PayStatusFragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidOrderEndsInSuccess() throws Exception {
        RechargeActivity pages = openPayPages();
        assertEquals("Gold", text(pages, "m4399_pay_tv_commodity").getText().toString());
        assertEquals("Pay 6 with Alipay", text(pages, "m4399_pay_tv_confirm").getText().toString());

        Dialog page = confirmToPayPage(pages);
        PayHandlers.Order order = server.pay.lastOrder();
        assertEquals("u-pay 6 mark-1 68", order.uid + " " + order.money + " " + order.mark + " " + order.chmod);
        server.pay.markPaid(order.id);
        pageReturns(page, order.id);
        assertTrue(!page.isShowing());

        awaitStatusPage(pages);
        assertTrue(RechargeRecords.contains(order.id + "@mark-1"));
        pages.onBackPressed();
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
        pages.onBackPressed();
        assertEquals("[false 2 Not paid yet]", calls.toString());
    }

    @Test
    public void cancelledPayPageOrLeftChannelPageFails() throws Exception {
        RechargeActivity pages = openPayPages();
        confirmToPayPage(pages).onBackPressed();
        awaitStatusPage(pages);
        assertEquals(ResUtils.getString(ResUtils.stringId("m4399_pay_status_cancelled_subject")),
                text(pages, "m4399_pay_status_subject").getText().toString());
        pages.onBackPressed();
        assertEquals("[false 1 The order was not paid]", calls.toString());

        // Leaving the channel page pays nothing either.
        calls.clear();
        pages = openPayPages();
        pages.onBackPressed();
        assertEquals("[false 1 The order was not paid]", calls.toString());
    }

    @Test
    public void balancePaysFromTheUsersBalance() throws Exception {
        server.pay.setBalance("u-pay", 10);
        RechargeActivity pages = openPayPages();
        await(() -> text(pages, "m4399_pay_tv_balance").getText().toString().equals("Balance: 10.00"));

        RadioGroup channels = pages.findViewById(ResUtils.id("m4399_pay_channels"));
        assertEquals(3, channels.getChildCount());
        channels.findViewWithTag("0").performClick();
        assertEquals("Pay 6 with Balance", text(pages, "m4399_pay_tv_confirm").getText().toString());
        text(pages, "m4399_pay_tv_confirm").performClick();

        awaitStatusPage(pages);
        assertTrue(server.pay.lastOrder().paid);
        pages.onBackPressed();
        assertEquals("[true 0 Paid from balance]", calls.toString());
    }

    @Test
    public void payCheckAnswersTheGameWithoutPayPages() throws Exception {
        // A user the platform doesn't know is refused by the pay check.
        initAndLogin("g-pay", "st-unknown", "u-unknown");
        OperateCenter.getInstance().recharge(game, 6, "mark-2", "Gold", listener);
        await(() -> !calls.isEmpty());
        assertEquals("[false 401 Log in to pay]", calls.toString());

        // A game that runs in the cloud forwards the payment to its player.
        calls.clear();
        initAndLogin("g-cloud", "st-pay", "u-pay");
        OperateCenter.getInstance().recharge(game, 6, "mark-3", "Gold", listener);
        await(() -> !calls.isEmpty());
        assertEquals("[true 42 " + ResUtils.getString(ResUtils.stringId("m4399_pay_cloud_message_forward")) + "]",
                calls.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
