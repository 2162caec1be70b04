/*
 * Opens SDK pages through OperateCenter and through the user center's JavaScript interface, then
 * checks the intents, dialogs, toasts and JavaScript interfaces that Robolectric records. The
 * server and the helpers initWithUser, openUserCenter, bridge and idleUntil come from
 * UserCenterTest, so both classes share one static server. Each test builds a fresh activity.
 * idleUntil pumps the main looper until a condition holds, because config and network replies
 * arrive asynchronously.
 */
package cn.m4399.operate.pages;

import static cn.m4399.operate.pages.UserCenterTest.bridge;
import static cn.m4399.operate.pages.UserCenterTest.idleUntil;
import static cn.m4399.operate.pages.UserCenterTest.initWithUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.FeedbackFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.provider.SdkSession;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Report violation, feedback and the user's session on the pages, each from its public call.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagesTest {
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Delegates to UserCenterTest, whose static server is the one that openUserCenter and the
        // restored server property point to.
        UserCenterTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserCenterTest.stopServer();
    }

    @Before
    public void setUp() {
        // A new activity per test, so its queue of started intents begins empty.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void reportViolationHandsThePageItsArgumentsAndClosesOnCommit() throws Exception {
        initWithUser(activity, "g-report", "st-report");
        // The extra role entry is later expected inside the page's JSON argument.
        OperateCenter.getInstance().reportViolation(activity, Collections.singletonMap("role", "knight"));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReportViolationDialog);
        // Customer service shows once the platform's configuration offers it.
        idleUntil(() -> dialog.findViewById(ResUtils.id("m4399_ope_id_iv_service")).getVisibility() == View.VISIBLE);
        // The login result enables it: the button opens the customer-service page.
        dialog.findViewById(ResUtils.id("m4399_ope_id_iv_service")).performClick();
        // getNextStartedActivity consumes the intent, so later checks see only activities started
        // after this one.
        Intent service = shadowOf(activity).getNextStartedActivity();
        // The hosted fragment's class name and its arguments travel as extras under these keys.
        assertEquals(CustomerServiceFragment54.class.getName(), service.getStringExtra("AbsActivity.KEY_FRAGMENT"));
        assertTrue(service.getBundleExtra("AbsActivity.KEY_ARGUMENTS").getString("HtmlFragment.KEY_ENTRY_URL")
                .endsWith("/service.html?game=g-report-again"));

        // The object registered under reportViolationNatives is the dialog itself; its arg() is
        // parsed as JSON and carries game_key, the user's state and the caller's role entry.
        ReportViolationDialog page = (ReportViolationDialog) bridge(dialog, "reportViolationNatives");
        JSONObject arg = new JSONObject(page.arg());
        // game_key is g-report-again, which matches the game parameter of the service URL above.
        assertEquals("g-report-again", arg.getString("game_key"));
        assertEquals("st-report", arg.getString("state"));
        assertEquals("knight", arg.getString("role"));

        ((ReportViolationDialog) bridge(dialog, "CommitComplaintsSuccess")).onCommitSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackOpensFromTheUserCenterAndClosesOnCommit() throws Exception {
        UserCenterJsInterface js = UserCenterTest.openUserCenter(activity, "g-feedback");
        js.performAction("{\"type\":\"feedback\"}");
        // The feedback page opens asynchronously, so the test waits until an intent has been
        // started.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackFragment.class.getName(), intent.getStringExtra("AbsActivity.KEY_FRAGMENT"));

        // Builds the host from the captured intent so the feedback fragment is actually created
        // and loads its URL.
        Activity host = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        WebView web = host.findViewById(ResUtils.id("m4399_native_webview"));
        // The loaded URL carries the game and an sdk_version parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("complaintAdd.html?game=g-feedback-again&sdk_version="));
        // The SDK's settings enable customer service: the button opens its page.
        idleUntil(() -> SdkSession.getInstance().getServerConfig().customerService.enabled);
        host.findViewById(ResUtils.id("m4399_ope_id_iv_service")).performClick();
        assertEquals(CustomerServiceFragment54.class.getName(),
                shadowOf(host).getNextStartedActivity().getStringExtra("AbsActivity.KEY_FRAGMENT"));
        ((ComplaintsJSHandler) shadowOf(web).getJavascriptInterface("CommitComplaintsSuccess")).onCommitSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void feedbackWhoseEntryFailsToLoadSaysSoAndOpensNothing() throws Exception {
        UserCenterJsInterface js = UserCenterTest.openUserCenter(activity, "g-feedback-down");
        // No server answers the entry's request.
        System.setProperty("cn.m4399.operate.server", "http://127.0.0.1:1");
        try {
            js.performAction("{\"type\":\"feedback\"}");
            idleUntil(() -> ResUtils.getString(ResUtils.string("m4399_network_error_normal"))
                    .equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("cn.m4399.operate.server", UserCenterTest.server.address());
        }
        // No activity is started when the entry fails to load.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void customerServiceKeepsItsTitleWhenTheAlternateLinkHasAQuery() throws Exception {
        UserCenterJsInterface js = UserCenterTest.openUserCenter(activity, "g-service");
        // The alternate link has its own query, including a title parameter; the started page
        // still uses serviceUrl as its entry and keeps "Help" as its title.
        js.serviceClick("{\"serviceUrl\":\"https://kf.example/chat\",\"config\":{\"title\":\"Help\","
                + "\"alternate_link\":\"https://kf.example/h5?from=sdk&title=Chat\"}}");
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("AbsActivity.KEY_ARGUMENTS");
        assertEquals("https://kf.example/chat", args.getString("HtmlFragment.KEY_ENTRY_URL"));
        assertEquals("Help", args.getString("AbsFragment.KEY_FRAGMENT_TITLE"));
    }

    @Test
    public void settingsOfAnExpiredLoginLogTheUserOut() throws Exception {
        UserCenterJsInterface js = UserCenterTest.openUserCenter(activity, "g-expired");
        // The logged-in user's state is replaced, so the settings request goes out with
        // st-expired.
        SdkSession.getInstance().getUser().state = "st-expired";
        js.settingClick(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Captures the settings dialog that settingClick opened, so the wait below can watch it
        // close.
        final Dialog settings = ShadowDialog.getLatestDialog();
        // Both the dialog closing and the session ending are required.
        idleUntil(() -> !settings.isShowing() && !SdkSession.getInstance().isLoggedIn());
    }

    @Test
    public void gamePagesWithoutTheGameBoxTellHowToGetThere() throws Exception {
        initWithUser(activity, "g-box", "st-box");
        // Without the game box, the game detail page shows a dialog asking the user to get it.
        OperateCenter.getInstance().showGameDetail(activity);
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_ope_id_tv_message"));
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_game_box_down_msg_ask")), tip.getText().toString());

        // A game without a forum says so.
        OperateCenter.getInstance().showGameForum(activity);
        // The forum toast is checked with no idle in between.
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_main_game_have_no_forum")),
                ShadowToast.getTextOfLatestToast());
    }
}
