/*
 * Shows a web page as a fragment that slides up from the bottom in portrait mode and closes on the
 * shared close broadcast or a background tap. onCreate and onExit apply the same slide transition
 * unless the SDK is landscape or the static skipAnimation flag is set. That flag also makes the
 * fragment full screen and sets the padding. onViewCreated installs the account bridge, registers
 * a receiver for HtmlDialogHelper's close filter and wires the background tap. onDestroy
 * unregisters that receiver.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.ResUtils;

import org.json.JSONObject;

/**
 * HTML fragment with corner style.
 */

public class BaseCornerFragment extends HtmlFullScreenFragment {
    /**
     * Set only in onViewCreated when an activity is attached; null means onDestroy has nothing to
     * unregister.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * Static, so one value governs every instance: true turns off both slide transitions, makes
     * isFullScreen return true and is handed to applyHtmlDialogPadding.
     */
    protected static boolean skipAnimation = false;

    /**
     * Exposed to page script under the name "accountAction"; BaseHtmlCloseDialog installs the same
     * bridge.
     */
    public static class AccountActionJsInterface {
        @JavascriptInterface
        public void kickOut(String args) {
            // Expects a JSON object string; its "toast" field (empty when absent, via optString)
            // goes with error code 606 to the login error handler on the session's activity.
            // Malformed JSON is only printed, so the page gets no error back.
            try {
                JSONObject argsJson = new JSONObject(args);
                AccountApi.handleLoginError(SdkSession.getInstance().getActivity(),
                        606,
                        argsJson.optString("toast"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layout("m4399_ope_uc_general_html");
    }

    @Override
    protected boolean isFullScreen() {
        return skipAnimation;
    }

    @Override
    public void onExit() {
        super.onExit();
        // The three conditions mirror onCreate, so a fragment that slid in also slides out; the
        // transition is set after super.onExit runs.
        if (getActivity() == null ||
                !OperateCenter.getInstance().getConfig().isPortrait() || skipAnimation) {
            return;
        }
        getActivity().overridePendingTransition(
                ResUtils.anim("m4399_ope_dialog_slide_in_bottom"),
                ResUtils.anim("m4399_ope_dialog_slide_out_bottom"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, with the same in and out animations that onExit uses.
        if (getActivity() != null &&
                OperateCenter.getInstance().getConfig().isPortrait() &&
                !skipAnimation) {
            getActivity().overridePendingTransition(
                    ResUtils.anim("m4399_ope_dialog_slide_in_bottom"),
                    ResUtils.anim("m4399_ope_dialog_slide_out_bottom"));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The receiver exists only if onViewCreated had an activity, and it must be unregistered
        // from that activity; clearing the field prevents a second unregister.
        if (closeReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Placed after super.onViewCreated so the parent's setup of webView runs first.
        webView.addJsInterface(new AccountActionJsInterface(), "accountAction");

        setTranslucent(getActivity());
        if (getActivity() != null) {
            registerCloseReceiver(getActivity());
        }

        // Tap to close.
        RelativeLayout parent = (RelativeLayout) findView(ResUtils.id("m4399_ope_id_rl_parent"));
        // Taps that reach the root layout go through onBackgroundClick, which subclasses can
        // override.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackgroundClick();
            }
        });
        HtmlDialogHelper.applyHtmlDialogPadding(getActivity(), parent, skipAnimation);
    }

    /**
     * The default broadcasts the close request, so this fragment's own receiver closes it, along
     * with any dialog listening on the same filter.
     */
    protected void onBackgroundClick() {
        if (getActivity() != null) {
            HtmlDialogHelper.sendCloseHtmlDialog(getActivity());
        }
    }

    /**
     * A shortcut for opening HTML fragment.
     *
     * @param host  Host activity.
     * @param cls   Fragment class to open.
     * @param style Window style.
     * @param req   Request code.
     * @param title Page title.
     * @param url   Page to open.
     */
    protected static void openHtmlFragment(Activity host,
                                           Class<? extends HtmlFragment> cls,
                                           int style, int req, String title, String url) {
        // The page's result comes back to host under request code req, with OperateActivity
        // hosting the fragment.
        HtmlFragment.newBuilder().fragment(cls).title(title).style(style).url(url).startForResult(host, req,
                OperateActivity.class);
    }

    private void registerCloseReceiver(Activity host) {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Errors from close() are caught so that a failed close is only printed.
                try {
                    close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        };
        host.registerReceiver(closeReceiver, HtmlDialogHelper.buildCloseHtmlFilter());
    }
}
