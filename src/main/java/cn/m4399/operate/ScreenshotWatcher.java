/*
 * Listens for new images in the media store and, when a screenshot path arrives, shows a banner
 * that opens a share dialog for it. observeScreenshots registers two MediaObserver instances, one
 * for internal and one for external images, and gives both a main-thread Handler. Only messages
 * with what 2002 and a non-empty path under CAPTURE_SCREEN_PATH_KEY reach showShareBanner.
 * Preferences decide whether the banner appears at all and whether it offers the never-disturb
 * option.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.component.BannerBuilder;
import cn.m4399.operate.component.DisplayUtils;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;

/**
 * Watching screen shot and show tips to user.
 */
public class ScreenshotWatcher {

    /**
     * Shared by every banner from this watcher. A dialog that is already showing is kept rather
     * than replaced.
     */
    private ScreenshotShareDialog shareDialog;
    /**
     * Preference key. Once it is true, showShareBanner shows nothing.
     */
    public static final String NEVER_DISTURB_KEY = "KEY_NEVER_DISTURB";

    public void observeScreenshots(final Activity act) {
        // Bound to the main looper, so the banner is always built on the UI thread, whatever
        // thread posts the message.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2002) {
                    String path = msg.getData().getString("CAPTURE_SCREEN_PATH_KEY");
                    if (!TextUtils.isEmpty(path)) {
                        showShareBanner(path);
                    }
                }
                super.handleMessage(msg);
            }
        };
        MediaObserver interContentObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, h);
        MediaObserver extContentObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, h);

        // The observers are created first but registered only when NetworkUtils.isActive accepts
        // the activity. Each call that passes this check registers two more observers.
        if (!NetworkUtils.isActive(act)) {
            return;
        }
        // From Android 10 on, changes to URIs under the image tables also trigger the observers.
        // Before that, only changes to the exact URIs do.
        boolean notifyForDescendants = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        act.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, interContentObserver);
        act.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, extContentObserver);
    }

    private void showShareBanner(final String path) {
        if (!Prefs.getBoolean(NEVER_DISTURB_KEY, false)) {
            final BannerBuilder banner = BannerBuilder.obtain();
            View v = AppConfig.inflate(ResUtils.layoutId("m4399_ope_banner_share_screenshot"));
            // Taken from the session rather than the caller of observeScreenshots, and used only
            // for the top offset.
            Activity act = SdkSession.getInstance().getActivity();

            int closeCount = Prefs.getInt("KEY_CLOSE_COUNTER", 0);

            // The never-disturb link and its divider appear once the stored close count reaches 3;
            // a count of 2 hides them. INVISIBLE keeps their space, so the banner's size stays the
            // same either way.
            int neverDisturbVisibility = closeCount >= 3 ? View.VISIBLE : View.INVISIBLE;
            v.findViewById(ResUtils.viewId("m4399_ope_id_tv_never_disturb")).setVisibility(neverDisturbVisibility);
            v.findViewById(ResUtils.viewId("m4399_ope_id_divider_h")).setVisibility(neverDisturbVisibility);

            // The banner dismisses itself after 3000 ms. Its top margin is 0 only when the config
            // is portrait and ActivityHelper reports orientation 0; otherwise DisplayUtils
            // supplies the offset.
            banner.view(v)
                    .onClick(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Activity act = SdkSession.getInstance().getActivity();
                                    // When the session activity is rejected, the click does
                                    // nothing and the banner waits for its auto-dismiss.
                                    if (NetworkUtils.isActive(act)) {
                                        // One dialog is kept per watcher. A banner clicked while it
                                        // is closed makes a new one for its own path and activity.
                                        if (null == shareDialog || !shareDialog.isShowing()) {
                                            shareDialog = new ScreenshotShareDialog(act, path);
                                        }
                                        // If an earlier dialog is still showing, it stays on
                                        // screen with its own path, and this click only dismisses
                                        // the banner.
                                        if (!shareDialog.isShowing()) {
                                            shareDialog.show();
                                        }
                                        banner.dismiss();
                                    }
                                }
                            }
                    )
                    .autoDismiss(3000L, true)
                    .onChildClick(ResUtils.viewId("m4399_ope_id_tv_never_disturb"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Persists the opt-out, so every later showShareBanner call returns
                            // without a banner.
                            Prefs.putBoolean(NEVER_DISTURB_KEY, true);
                            banner.dismiss();
                        }
                    })
                    .topMargin(OperateCenter.getInstance().getConfig().isPortrait() && ActivityHelper.getScreenOrientation() == 0
                            ? 0 : DisplayUtils.getTopOffset(false, act))
                    .show(true);
        }
    }
}
