package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.WebInterceptor;

/**
 * A fragment showing a web page, started through {@link #newBuilder()} with its URL, title and
 * navigation. The layout holds the web view m4399_ope_id_webview and may hold a navigation bar.
 */
public class HtmlFragment extends AbsFragment implements LoadListener {
    static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    static final String KEY_TYPE = "HtmlFragment.KEY_TYPE";

    protected AlWebView webView;
    protected String url;
    private NavigationBar navigationBar;

    public static Starter newBuilder() {
        return new Starter();
    }

    public static Starter builder() {
        return newBuilder();
    }

    public static Starter starter() {
        return newBuilder();
    }

    @Override
    protected boolean parseArguments() {
        // A missing URL returns false here, and AbsFragment.onCreate then closes the fragment.
        return onInit();
    }

    /**
     * Reads the page to show; without one the fragment closes.
     */
    protected boolean onInit() {
        url = getArguments() == null ? null : getArguments().getString(KEY_ENTRY_URL);
        // A null or empty URL both count as missing.
        return !TextUtils.isEmpty(url);
    }

    @Override
    protected int getLayoutId() {
        // This overrides getLayoutId directly, so layoutId() has no effect on this fragment or its
        // subclasses.
        return ResUtils.layout("m4399_ope_support_fragment_html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView = view.findViewById(ResUtils.id("m4399_ope_id_webview"));
        // onSetup runs inside onCreateView, before onViewCreated and the base view hooks.
        onSetup();
        return view;
    }

    /**
     * Sets up the navigation bar and the orientation once the view exists.
     */
    protected void onSetup() {
        if (findView(ResUtils.id("m4399_navigation_bar")) != null) {
            int mode = navigationMode();
            // navigationBar stays null when the layout has no bar, and onUrlLoaded then does
            // nothing.
            navigationBar = new NavigationBar(rootView).setTitle(getTitle());
            navigationBar.setReturnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            findView(ResUtils.id("m4399_nav_return"))
                    .setVisibility(mode == NavigationBar.MODE_NONE ? View.GONE : View.VISIBLE);
            // Only MODE_CLOSE shows the close button from the start. In MODE_RETURN, onUrlLoaded
            // shows it away from the entry page.
            if (mode == NavigationBar.MODE_CLOSE) {
                navigationBar.showCloseButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            } else {
                navigationBar.hideCloseButton();
            }
        }
        applyOrientation();
    }

    /**
     * One of NavigationBar's MODE_ values: no button, close or return (the default).
     */
    private int navigationMode() {
        // Missing arguments or a missing key both give MODE_RETURN.
        return getArguments() == null ? NavigationBar.MODE_RETURN
                : getArguments().getInt(KEY_NAVIGATION, NavigationBar.MODE_RETURN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the base view hooks, the load runs on every onViewCreated, even for a view that
        // is already bound.
        webView.load(url, this, getUrlInterceptors());
    }

    /**
     * The URLs this page takes over.
     */
    protected WebInterceptor[] getUrlInterceptors() {
        return new WebInterceptor[0];
    }

    @Override
    public void onLoaded(String originUrl, String loadUrl) {
        onUrlLoaded(originUrl, loadUrl);
    }

    /**
     * A page has loaded: away from the entry page the bar offers a way to close at once.
     */
    protected void onUrlLoaded(String originUrl, String loadUrl) {
        // Only MODE_RETURN changes the close button per page. MODE_CLOSE keeps it shown, and
        // MODE_NONE never shows it.
        if (navigationBar != null && navigationMode() == NavigationBar.MODE_RETURN) {
            // A null loadUrl, or one equal to originUrl, counts as the entry page and hides close.
            // Any other URL shows it.
            if (loadUrl == null || loadUrl.equals(originUrl)) {
                navigationBar.hideCloseButton();
            } else {
                navigationBar.showCloseButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        }
    }

    /**
     * Back in the page history, or closes the page on its entry page.
     */
    public void goBack() {
        // Page history comes first. With nothing to go back to, close pops the fragment or
        // finishes the host.
        if (!onBackPressed()) {
            close();
        }
    }

    @Override
    public boolean onBackPressed() {
        // This returns false when there is no web view or nothing to go back to, letting the host
        // handle back.
        return webView != null && webView.goBack(url);
    }

    /**
     * Called by the host activity when its orientation changed.
     */
    public void onOrientationChanged(int activityOrientation) {
    }

    /**
     * Applies the page's orientation to the host activity; by default it keeps the host's.
     */
    protected void applyOrientation() {
    }

    protected void setOrientation(int requestedOrientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Starts a page in an activity of the SDK.
     */
    public static class Starter {
        /**
         * One Bundle is kept per Starter, so a reused Starter carries over every value set
         * earlier.
         */
        protected final Bundle args = new Bundle();
        /**
         * Without fragment(...), HtmlFragment itself is started.
         */
        protected Class<? extends AbsFragment> fragmentClass = HtmlFragment.class;
        private int theme;

        public Starter fragment(Class<? extends AbsFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public Starter url(String url) {
            args.putString(KEY_ENTRY_URL, url);
            return this;
        }

        public Starter title(String title) {
            args.putString(KEY_FRAGMENT_TITLE, title);
            return this;
        }

        public Starter titleRes(int titleId) {
            // The string is resolved here, so the arguments hold the text and not the id.
            return title(ResUtils.getString(titleId));
        }

        public Starter title(int titleId) {
            return titleRes(titleId);
        }

        /**
         * @param navigation one of NavigationBar's MODE_ values
         */
        public Starter navigation(int navigation) {
            // The value is not checked; the fragment treats anything but MODE_NONE and MODE_CLOSE
            // like MODE_RETURN.
            args.putInt(KEY_NAVIGATION, navigation);
            return this;
        }

        /**
         * A kind of page, read by the fragment.
         */
        public Starter type(int type) {
            args.putInt(KEY_TYPE, type);
            return this;
        }

        /**
         * The theme of the window the page opens in.
         */
        public Starter style(int themeId) {
            this.theme = themeId;
            return this;
        }

        public void start(Activity activity, Class<? extends AbsActivity> activityClass) {
            launcher(activity, activityClass).start();
        }

        public void startWithTheme(Activity activity, int themeId, Class<? extends AbsActivity> activityClass) {
            // The theme stays set on this Starter for later starts.
            style(themeId).start(activity, activityClass);
        }

        public void startForResult(Activity activity, int requestCode, Class<? extends AbsActivity> activityClass) {
            launcher(activity, activityClass).startForResult(requestCode);
        }

        private AbsActivity.Launcher launcher(Activity activity, Class<? extends AbsActivity> activityClass) {
            AbsActivity.Launcher launcher = AbsActivity.launch(activity, activityClass)
                    .fragment(fragmentClass).arguments(args);
            // Theme 0 means none was set, and the launcher's own theme is kept.
            return theme == 0 ? launcher : launcher.theme(theme);
        }
    }
}
