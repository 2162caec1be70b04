/*
 * Asks the user before the floating ball is hidden: confirmHide either hides it at once or shows
 * this dialog, whose confirm button hides the ball and whose cancel button keeps it. The dialog's
 * checkbox writes the preference that confirmHide reads, so once it is left ticked, later calls
 * hide the ball with no prompt. The content shows a GIF from the app assets in a web view inside a
 * scroll container with a maximum height.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.m4399.operate.component.MaxHeightScrollView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * Reminder dialog for floating ball that was going to hide.
 */
class FabHideReminderDialog extends ActionDialog {
    /**
     * Preference key for the no-reminder choice; an absent value reads as false, so the dialog
     * shows by default.
     */
    private final static String reminderKey = "key_FAB_REMINDER";

    FabHideReminderDialog(Activity activity, AbsDialog.Options options) {
        super(activity, options.layout(ResUtils.layout("m4399_ope_fab_hide_dialog_layout"))
                .width(ResUtils.dimen("m4399_ope_dialog_width_304")));
    }

    /**
     * The uri goes into the src attribute as is; the only caller passes a fixed asset path. The
     * image is stretched to fill the page.
     */
    private String buildHtmlImage(String uri) {
        return "<!DOCTYPE html>"
                + "<html>"
                + "<head>"
                + "    <meta charset=\"UTF-8\">"
                + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "    <title>img</title>"
                + "</head>"
                + "<body>"
                + "    <img src=\"" + uri + "\" style=\"width: 100%;height: 100%;\"/>"
                + "</body>"
                + "</html>";
    }

    static void confirmHide() {
        // The dialog appears only when FabSettings reports enabled and the no-reminder flag is
        // false; in every other case the ball hides without a prompt.
        if (FabSettings.isEnabled() && !Prefs.getBoolean(reminderKey, false)) {
            new FabHideReminderDialog(SdkSession.getInstance().getActivity(),
                    new AbsDialog.Options().positive(ResUtils.string("m4399_ope_fab_hide_positive"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SdkSession.getInstance().getFloatBallManager().hideFloatBall();
                            dialog.dismiss();
                        }
                    }).negative(ResUtils.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SdkSession.getInstance().getFloatBallManager().keepFloatBall();
                            dialog.dismiss();
                        }
                    })).show();
        } else {
            SdkSession.getInstance().getFloatBallManager().hideFloatBall();
        }
    }

    private void initWebView() {
        MaxHeightScrollView scrollView = (MaxHeightScrollView) findViewById(ResUtils.id("m4399_ope_id_dialog_max_scroll"));
        // Starts the scroll container at the top, then caps its height so a tall GIF scrolls
        // instead of growing the dialog.
        scrollView.smoothScrollTo(0, 0);
        scrollView.setMaxHeight(ResUtils.dimen("m4399_operate_fab_hide_dialog_max_height"));

        final AlWebView webView = (AlWebView) findViewById(ResUtils.id("m4399_fab_hide_webview_gif"));
        webView.setVisibility(View.VISIBLE);
        webView.setTransparentBackground();
        // The wrapper's own progress bar is hidden, because the page is only a local image.
        webView.findViewById(ResUtils.id("m4399_smooth_progress_bar")).setVisibility(View.GONE);
        final WebView nativeWebView = (WebView) webView.findViewById(ResUtils.id("m4399_native_webview"));
        final String html = buildHtmlImage("file:///android_asset/m4399_ope_fab_hide_animation.gif");
        nativeWebView.loadDataWithBaseURL("file:///android_asset/", html, null, null, null);
    }

    @Override
    protected void onCreateContent() {
        final CheckBox noReminder = (CheckBox) findViewById(ResUtils.id("m4399_fab_hide_no_reminder"));
        noReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, not when a button is pressed, so a ticked box is kept
                // even if the user then cancels.
                Prefs.putBoolean(reminderKey, isChecked);
            }
        });
        initWebView();
    }
}
