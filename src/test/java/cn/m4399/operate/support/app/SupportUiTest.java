/*
 * Robolectric tests of the SDK's support screens. They check that OperateActivity hosts an
 * HtmlFragment started through its builder, and that HtmlDialog refuses mixed content and
 * certificate errors but keeps its page after an image fails. They also check that ConfirmDialog
 * shows its message and runs its positive action. Each test starts with a fresh UI config and a
 * plain host activity that starts the SDK screens.
 */
package cn.m4399.operate.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.ResUtils;

@RunWith(RobolectricTestRunner.class)
public class SupportUiTest {
    private Activity game;

    @Before
    public void setUp() {
        // Set up before any SDK screen is built, so the screens find their UI config.
        AppConfig.setup(new AppConfig.UiConfigBuilder(RuntimeEnvironment.getApplication()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void operateActivityHostsHtmlPage() {
        // The builder only records an intent on the game activity; Robolectric does not launch it,
        // so the next step builds OperateActivity from that recorded intent.
        HtmlFragment.newBuilder().title("Help").url("https://example.test/help")
                .start(game, OperateActivity.class);
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Idling the main looper lets the fragment and its page load finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HtmlFragment.class, host.currentFragment().getClass());
        assertEquals("Help", ((TextView) host.findViewById(ResUtils.id("m4399_nav_title"))).getText().toString());
        // The native web view sits inside the page's container view, so it is looked up in two
        // steps.
        WebView page = host.findViewById(ResUtils.id("m4399_ope_id_webview"))
                .findViewById(ResUtils.id("m4399_native_webview"));
        assertEquals("https://example.test/help", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void htmlDialogRefusesUnsafeContentAndKeepsPageOnFailedImage() {
        HtmlDialog dialog = new HtmlDialog(game, "https://example.test/help", 0, new AbsDialog.Builder().title("Help"));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = dialog.findViewById(ResUtils.id("m4399_native_webview"));
        // The dialog's web view must never load plain-HTTP content inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // A page with an invalid certificate stays refused whatever the user taps.
        SslErrorHandler handler = new SslErrorHandler();
        // The client is driven directly with no SslError object and must raise an alert dialog,
        // which the next step finds as the latest one.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());

        // An image of the page that times out leaves the page on screen.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse("https://example.test/logo.png") : false);
        // The request is a dynamic proxy that answers getUrl with the image URL and every other
        // call with false, so isForMainFrame reads false and the timeout belongs to a
        // sub-resource, not the page.
        shadowOf(page).getWebViewClient().onReceivedError(page, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "net::ERR_TIMED_OUT"; }
        });
        // No reload or other URL was loaded after the failure.
        assertEquals("https://example.test/help", shadowOf(page).getLastLoadedUrl());
        // The error view stays hidden, so the page remains visible.
        assertEquals(View.GONE, dialog.findViewById(ResUtils.id("m4399_webview_error_view_container")).getVisibility());
    }

    @Test
    public void confirmDialogShowsTextsAndRunsAction() {
        // A one-element array lets the anonymous listener report which button fired.
        final int[] clicked = {0};
        ConfirmDialog dialog = new ConfirmDialog(game, new AbsDialog.Builder()
                .positive("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                        // The listener dismisses the dialog itself; the test then expects the
                        // dialog to be gone.
                        d.dismiss();
                    }
                }), "Sure?");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sure?", ((TextView) dialog.findViewById(ResUtils.id("m4399_ope_id_tv_message"))).getText().toString());
        // Only a positive button was given, so the negative one must be hidden.
        assertEquals(View.GONE, dialog.findViewById(ResUtils.id("m4399_id_tv_negative")).getVisibility());
        dialog.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
