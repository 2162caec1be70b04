/*
 * Shows the complaint-submission web page in OperateActivity, reached through the static open
 * method. That method loads the complaintAdd entry, stores the full-screen choice in a static
 * field and starts this fragment with a matching theme. Each instance reads the same static field
 * to decide its slide animations, its padding and whether the base class enters full screen. Once
 * the view exists, the fragment wires a JavaScript bridge that closes the page after a successful
 * commit, a navigation bar with customer-service and back-to-game tools, and a click handler on
 * the parent layout that also returns to the game.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.ics.EntryLoader;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.HtmlDialogHelper;
import cn.m4399.operate.extension.index.UrlUtils;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.ServerConfig;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.NavigationBar;

public class FeedbackFragment extends HtmlFullScreenFragment {
    /**
     * Shared by every instance and set only by open before the page starts, so a page reads the
     * mode chosen by the most recent open call. False gives the translucent theme, and in portrait
     * the bottom slide animations.
     */
    private static boolean fullScreen;

    /**
     * Notifies HtmlDialogHelper only while attached to an activity, then closes this page in every
     * case.
     */
    private void backToGame() {
        if (getActivity() != null) {
            HtmlDialogHelper.sendCloseHtmlDialog(getActivity());
        }
        close();
    }

    @Override
    public void onExit() {
        super.onExit();
        // The slide-out animation applies only in portrait and not in full-screen mode; with no
        // activity there is nothing to animate.
        if (getActivity() == null || !OperateCenter.getInstance().getConfig().isPortrait() || fullScreen) {
            return;
        }
        int close = ResUtils.anim("m4399_ope_dialog_slide_out_bottom");
        getActivity().overridePendingTransition(ResUtils.anim("m4399_ope_dialog_slide_in_bottom"), close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition is overridden before super.onCreate, using the same portrait,
        // non-full-screen rule that onExit uses when leaving.
        if (getActivity() != null && OperateCenter.getInstance().getConfig().isPortrait() && !fullScreen) {
            int close = ResUtils.anim("m4399_ope_dialog_slide_out_bottom");
            int open = ResUtils.anim("m4399_ope_dialog_slide_in_bottom");
            getActivity().overridePendingTransition(open, close);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Registers the bridge with the web view under the name CommitComplaintsSuccess; its
        // listener, set below, closes this fragment when the bridge reports a successful commit.
        ComplaintsJSHandler complaintsJSHandler = new ComplaintsJSHandler();
        webView.addJsInterface(complaintsJSHandler, "CommitComplaintsSuccess");

        // Converts the activity to translucent; setTranslucent acts only on API 26.
        setTranslucent(getActivity());

        complaintsJSHandler.setListener(new ComplaintsJSHandler.Listener() {
            @Override
            public void onCommitSuccess() {
                FeedbackFragment.this.close();
            }
        });

        new NavigationBar(findView(ResUtils.id("m4399_navigation_bar")))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                })
                .setTitle(getTitle())
                .bindTools(ResUtils.layout("m4399_ope_extension_nav_tools_iv_text"),
                        new NavigationBar.ToolItem(
                                ResUtils.id("m4399_ope_id_iv_service"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Does nothing when the server config has customer service
                                        // disabled; otherwise it opens the service URL through
                                        // ServiceLauncher, which may reroute URLs flagged with
                                        // sdk_54kf.
                                        ServerConfig.CustomerService service = SdkProvider
                                                .getInstance().getServerConfig().customerService;
                                        if (!service.enabled) {
                                            return;
                                        }
                                        String entryUrl = service.url;
                                        // URLs containing the fixed openapiv2 path get
                                        // CustomerServiceFragment; every other URL gets
                                        // CustomerServiceFragment54.
                                        HtmlFullScreenFragment54
                                                .builder()
                                                .fragment(entryUrl.contains("https://service.example/openapiv2/") ?
                                                        CustomerServiceFragment.class :
                                                        CustomerServiceFragment54.class)
                                                .titleRes(ResUtils
                                                        .string("m4399_ope_index_customer_service_web_title"))
                                                .url(entryUrl)
                                                .start(getActivity(), OperateActivity.class);
                                    }
                                }
                        ),
                        new NavigationBar.ToolItem(
                                ResUtils.id("m4399_ope_id_tv_to_game"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        backToGame();
                                    }
                                }
                        )
                );

        // A click handled by the parent layout itself returns to the game, the same as the to-game
        // tool.
        RelativeLayout rl = (RelativeLayout) findView(ResUtils.id("m4399_ope_id_rl_parent"));
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToGame();
            }
        });

        // Padding depends on the same static full-screen flag that chose the theme and animations.
        HtmlDialogHelper.applyHtmlDialogPadding(
                getActivity(),
                findView(ResUtils.id("m4399_ope_id_rl_parent")),
                fullScreen
        );
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layout("m4399_ope_uc_general_html");
    }

    @Override
    protected boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The flag is stored before the asynchronous load, so both the theme chosen in the callback
     * and the later fragment instance see it. A failed load only shows the result message as a
     * toast.
     */
    public static void open(final Activity activity, boolean fullScreen) {
        FeedbackFragment.fullScreen = fullScreen;

        EntryLoader.load(activity, "complaintAdd",
                new Callback<EntryLoader.Entry>() {
                    @Override
                    public void onResult(AlResult<EntryLoader.Entry> result) {
                        if (!result.success()) {
                            ActivityUtils.showToast(result.message());
                            return;
                        }
                        EntryLoader.Entry entry = result.data();

                        // The SDK version is appended to the entry URL as a query parameter, and
                        // the theme is either the system full-screen one or the translucent
                        // activity theme, according to the flag.
                        HtmlFragment.starter()
                                .fragment(FeedbackFragment.class)
                                .title(entry.title)
                                .url(UrlUtils.appendQuery(entry.url,
                                        "sdk_version=" + (SdkProvider.getSdkVersion())))
                                .startWithTheme(activity,
                                        FeedbackFragment.fullScreen ?
                                                android.R.style.Theme_Black_NoTitleBar_Fullscreen :
                                                ResUtils.style("m4399.Operate.Theme.Activity.Translucent"),
                                        OperateActivity.class);
                    }
                });
    }
}
