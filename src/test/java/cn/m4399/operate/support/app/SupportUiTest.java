package cn.m4399.operate.support.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.ResUtils;

@RunWith(RobolectricTestRunner.class)
public class SupportUiTest {
    private Activity game;

    @Before
    public void setUp() {
        AppConfig.setup(new AppConfig.UiConfigBuilder(RuntimeEnvironment.getApplication()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void operateActivityHostsHtmlPage() {
        HtmlFragment.newBuilder().title("Help").url("https://example.test/help")
                .start(game, OperateActivity.class);
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HtmlFragment.class, host.currentFragment().getClass());
        assertEquals("Help", ((TextView) host.findViewById(ResUtils.id("m4399_nav_title"))).getText().toString());
        WebView page = host.findViewById(ResUtils.id("m4399_ope_id_webview"))
                .findViewById(ResUtils.id("m4399_native_webview"));
        assertEquals("https://example.test/help", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void confirmDialogShowsTextsAndRunsAction() {
        final int[] clicked = {0};
        ConfirmDialog dialog = new ConfirmDialog(game, new AbsDialog.Builder()
                .positive("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                        d.dismiss();
                    }
                }), "Sure?");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sure?", ((TextView) dialog.findViewById(ResUtils.id("m4399_ope_id_tv_message"))).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(ResUtils.id("m4399_id_tv_negative")).getVisibility());
        dialog.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
