/*
 * Opens a web page in a requested orientation. Each open method stores the wanted orientation in a
 * static flag and calls openPage. openPage shows a full-screen dialog when the wanted orientation
 * matches the SDK's, and otherwise starts this fragment in OperateActivity. The fragment locks the
 * activity to the flag in applyOrientation and restores the SDK's configured orientation in
 * onDestroy. The flag is static, so each open call overwrites it for any fragment that applies
 * orientation afterwards.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.component.webview.WebInterceptor;

public class HtmlOrientation extends HtmlFullScreenFragment {
    /**
     * Holds the last value set by openWithOrientation or openWithFollowFlag.
     */
    private static boolean landscape;

    public static void openWithOrientation(Activity activity, CharSequence title, String url,
                                           String key) {
        // Example: key "o" and url "a?x=1&o=landscape" give the parameter "&o=landscape", so
        // landscape is true and the URL becomes "a?x=1". The parameter is matched only with a
        // leading "&".
        landscape = url.contains(buildLandscapeParam(key));
        url = url.replace(buildLandscapeParam(key), "");
        openPage(activity, (String) title, url);
    }

    private static String buildLandscapeParam(String key) {
        return "&" + key + "=" + "landscape";
    }

    @Override
    protected void applyOrientation() {
        // Runs after super.applyOrientation, so the lock set here is the one that stays.
        super.applyOrientation();
        if (landscape) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getActivity() != null) {
            WindowLayoutHelper.applyLandscapeCutout(getActivity().getWindow());
        }
    }

    @Override
    protected WebInterceptor[] getUrlInterceptors() {
        return new WebInterceptor[]{new WebInterceptor() {
            @Override
            public boolean shouldIntercept(String url) {
                return url.startsWith("m4399://");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        }};
    }

    @Override
    public void onDestroy() {
        // Restore global orientation
        setOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        super.onDestroy();
    }

    // Open with url which would let pages hosted by this html fragment show on specified
    // orientation.
    public static void openWithFollowFlag(Activity activity, String title, String url,
                                          String followFlag) {
        // "follow_game" copies the SDK's orientation, so openPage always takes the dialog branch.
        // "horizontal" means landscape, and any other value, including null, means portrait.
        if ("follow_game".equals(followFlag)) {
            landscape = !OperateCenter.getInstance().getConfig().isPortrait();
        } else {
            landscape = "horizontal".equals(followFlag);
        }

        openPage(activity, title, url);
    }

    /***
     *  Opens the page in a {@link HtmlFullScreenDialog} when the requested
     *  orientation matches the SDK's, otherwise in this fragment.
     */
    private static void openPage(Activity activity, String title, String url) {
        final boolean isSdkPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        // True when the wanted orientation equals the SDK's. Example: an SDK in portrait with
        // landscape true fails both tests and opens the fragment.
        if ((isSdkPortrait && !landscape) || (!isSdkPortrait && landscape)) {
            new HtmlFullScreenDialog(activity, url, new AbsDialog.Builder().title(title)).show();
        } else {
            HtmlFragment.newBuilder().fragment(HtmlOrientation.class)
                    .url(url)
                    .title(title)
                    .start(activity, OperateActivity.class);
        }
    }
}
