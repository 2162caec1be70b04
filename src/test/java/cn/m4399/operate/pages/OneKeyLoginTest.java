/*
 * Walks QuickLoginStrategy's create, checkSupport and login for a game registered on
 * UserCenterTest's server, with the SIM state and operator set through Robolectric's
 * TelephonyManager shadow. Every callback appends "step code" to got, and idleUntil waits for the
 * list to reach its next size, so each assertion reads the entry that step just added. The first
 * entry is OperateCenter's init, which must finish before the strategy is used.
 */
package cn.m4399.operate.pages;

import static cn.m4399.operate.pages.UserCenterTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.AccountNotifier;
import cn.m4399.operate.AuthPageConfig;
import cn.m4399.operate.AuthResult;
import cn.m4399.operate.DialogItem;
import cn.m4399.operate.DialogRequestListener;
import cn.m4399.operate.Init;
import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.QuickLoginStrategy;
import cn.m4399.operate.ResultListener;
import cn.m4399.operate.SpanText;
import cn.m4399.operate.StrategyParam;
import cn.m4399.operate.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * One-key login as the account's quick login reaches it, against the platform's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    /**
     * A new list for each test instance; entry order is the order in which callbacks arrived.
     */
    private final List<String> got = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        UserCenterTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserCenterTest.stopServer();
    }

    /**
     * Records only the step label and the code; the message is ignored.
     */
    private ResultListener record(final String step) {
        return new ResultListener() {
            @Override
            public void onResult(long code, String message) {
                got.add(step + " " + code);
            }
        };
    }

    @Test
    public void oneKeyLoginLoadsItsConfigurationAndNeedsAnOperatorForTheSim() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserCenterTest.server.addGame("g-onekey");
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey("g-onekey").build());
        OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                got.add("game");
            }
        });
        idleUntil(() -> got.size() == 1);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is absent while the strategy is created.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        // Even with no SIM, create still sends the configuration request, as the server's request
        // log shows, and reports 80200.
        QuickLoginStrategy.create(new StrategyParam(), new Init().requester("qk-1"), record("init"));
        idleUntil(() -> got.size() == 2);
        assertEquals("init 80200", got.get(1));
        // server.requests holds one string per request, and this needs an exact match, game key
        // included.
        assertTrue(UserCenterTest.server.requests.contains("/openapiv2/oauth-oneKeyConfig.html null g-onekey"));

        // A SIM card of an operator the configuration names no login for.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The SIM is ready but has an operator the loaded configuration names no login for, so
        // checkSupport reports 80201.
        shadowOf(tm).setSimOperator("46000");
        QuickLoginStrategy.checkSupport(record("support"));
        idleUntil(() -> got.size() == 3);
        assertEquals("support 80201", got.get(2));

        // A page config with a privacy text lets login get past the page check and reach the
        // operator check, which gives the same 80201 as checkSupport.
        AuthPageConfig page = new AuthPageConfig().setPrivacyText(
                new SpanText("%1$s", new SpanText.Span[]{new SpanText.ColorSpan(0xFF666666)}));
        AccountNotifier notifier = new AccountNotifier() {
            @Override
            public void onResult(long code, String message, AuthResult result) {
                got.add("login " + code);
            }
        };
        // No dialog is expected here, so the listener does nothing.
        DialogRequestListener dialogs = new DialogRequestListener() {
            @Override
            public void onShowDialog(String host, List<DialogItem> items) {
            }
        };
        QuickLoginStrategy.login(activity, notifier, dialogs, page);
        idleUntil(() -> got.size() == 4);
        assertEquals("login 80201", got.get(3));

        // A page without its privacy statement is refused at once.
        QuickLoginStrategy.login(activity, notifier, dialogs, new AuthPageConfig());
        // No wait is needed: the refusal for a page without privacy text adds "login 5" within the
        // call.
        assertEquals("login 5", got.get(4));
    }
}
