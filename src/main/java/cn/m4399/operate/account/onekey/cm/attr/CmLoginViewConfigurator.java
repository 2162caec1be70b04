/*
 * Turns the settings in a login entry's layout into configuration on a carrier one-key login
 * builder. setup loads style, layout, button, checkbox, privacy and progress settings through
 * ViewRegistry, sets base builder attributes, and then runs the configure steps, which all write
 * into the one shared cmicBuilder. inflateExtendView inflates the same layout again, takes out its
 * extension container and attaches it to that builder before returning it. inflateExtendView reads
 * layoutConfig, so setup must run first or the extension's top margin is computed from unloaded
 * values.
 */
package cn.m4399.operate.account.onekey.cm.attr;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.m4399.operate.ExtendViewBinder;
import cn.m4399.operate.LoginEntry;
import cn.m4399.operate.PrivacyStyle;
import cn.m4399.operate.support.ResUtils;

import org.json.JSONObject;

public class CmLoginViewConfigurator {
    /**
     * These config holders are filled by viewRegistry.load in setup and read afterwards by the
     * configure methods and inflateExtendView.
     */
    final StyleConfig styleConfig = new StyleConfig();
    final LayoutConfig layoutConfig = new LayoutConfig();
    final ButtonConfig buttonConfig = new ButtonConfig();
    final CheckBoxConfig checkBoxConfig = new CheckBoxConfig();
    final PrivacyConfig privacyConfig = new PrivacyConfig();
    final TitleConfig titleConfig = new TitleConfig();
    final ProgressConfig progressConfig = new ProgressConfig();
    private final ViewRegistry viewRegistry = new ViewRegistry();
    /**
     * The one builder that every configure step and inflateExtendView write into, and the object
     * returned to the caller.
     */
    private final com.cmic.gen.sdk.view.a.b cmicBuilder = new com.cmic.gen.sdk.view.a.b();

    public void setup(LoginEntry entry) {
        // load from layout and parse config.
        viewRegistry.load(entry.layoutId(), styleConfig, layoutConfig, buttonConfig, progressConfig, checkBoxConfig, privacyConfig);

        // Base attributes of the builder.
        cmicBuilder.e(true)
                .b(true)
                .p(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                .b(0x333333, true);

        // These steps read the config objects, so they must run after viewRegistry.load has filled
        // them.
        configureWindow(cmicBuilder);
        configurePosition(cmicBuilder);
        bindProgress(cmicBuilder);
        // Privacy and title steps take their per-login options from the entry rather than from the
        // loaded layout.
        configurePrivacy(cmicBuilder, entry.deepUnderlined(), entry.privacyStyle());
        configureTitle(cmicBuilder, entry.titleBarColor());
    }

    /**
     * Registers a pair of callbacks: a creates and shows a progress dialog with the configured
     * message, and b dismisses it.
     */
    void bindProgress(com.cmic.gen.sdk.view.a.b builder) {
        com.cmic.gen.sdk.view.f showProgress = new com.cmic.gen.sdk.view.f() {
            // Kept across both callbacks so that b can close the dialog that a opened.
            CmProgressDialog progressDialog = null;

            @Override
            public void a(Context context, JSONObject data) {
                progressDialog = new CmProgressDialog(context, progressConfig.message);
                progressDialog.show();
            }

            @Override
            public void b(Context context, JSONObject data) {
                // Guarding on null and isShowing makes b harmless when called before a or called
                // twice; clearing the field lets a later a start a fresh dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        };
        builder.a(showProgress);
    }

    void configureWindow(com.cmic.gen.sdk.view.a.b builder) {
        builder.a(styleConfig.statusBarColor, true)
                .l(styleConfig.navigationBarColor)
                .k(styleConfig.windowMargin)
                .j(styleConfig.windowMargin);
    }

    /**
     * The horizontal insets are sums of the layout and button margins, e.g. layout margin 20 plus
     * button margin 8 gives 28 on that side.
     */
    void configurePosition(com.cmic.gen.sdk.view.a.b builder) {
        builder
                .f(buttonConfig.textSize)
                .c(layoutConfig.textSize)
                .a(buttonConfig.text, buttonConfig.textSize, buttonConfig.textColor, false)
                .e(layoutConfig.top)
                .d(layoutConfig.top)
                .d(-1, layoutConfig.height)
                .e(layoutConfig.marginLeft + buttonConfig.marginLeft, layoutConfig.marginRight + buttonConfig.marginRight);
    }

    /**
     * Returns the shared builder whether or not an extension view was attached.
     */
    public com.cmic.gen.sdk.view.a.b inflateExtendView(Activity activity, LoginEntry entry) {
        // Inflate the ExtendonalView of the CMCC sdk
        ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(entry.layoutId(), null);
        FrameLayout extendView = root.findViewById(ResUtils.id("ct_account_extend_view_container"));
        if (extendView != null) {
            // A view can only have one parent, and Android rejects adding a view that still has
            // one, so the container is detached from the inflated tree first.
            ViewParent parent = extendView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(extendView);
            }
            // The container is attached only when ExtendViewBinder.bind reports true for the
            // entry's extension.
            if (ExtendViewBinder.bind(extendView, entry.extension())) {
                ViewGroup.LayoutParams params = extendView.getLayoutParams();
                // Only margin-capable layout params can carry the offset; with any other params
                // the view is left unattached.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    // Places the extension below the configured block plus 24 before pixel
                    // conversion, e.g. top 200 and height 44 give 268.
                    marginParams.topMargin = Dimens.toPx(layoutConfig.top + layoutConfig.height + 24);
                    marginParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    extendView.setLayoutParams(marginParams);
                    cmicBuilder.a(extendView);
                }
            }
        }
        return cmicBuilder;
    }

    /**
     * Checkbox images, privacy text with its links, and layout and behaviour values for the
     * privacy area.
     */
    void configurePrivacy(com.cmic.gen.sdk.view.a.b builder, boolean deepUnderlined, PrivacyStyle privacyStyle) {
        // Privacy area of CM
        builder.b(checkBoxConfig.checkedImage)
                .f(checkBoxConfig.uncheckedImage)
                .a(checkBoxConfig.checkedImage, checkBoxConfig.uncheckedImage, 16, 16)
                .d(deepUnderlined);

        // The privacy entry of CMCC
        privacyConfig.apply(privacyStyle);
        // privacyConfig.apply must run first so that the text and the four name and url pairs at
        // indexes 0 to 3 reflect the chosen privacy style.
        builder.a(privacyConfig.text, privacyConfig.name(0), privacyConfig.url(0), privacyConfig.name(1),
                privacyConfig.url(1), privacyConfig.name(2), privacyConfig.url(2), privacyConfig.name(3), privacyConfig.url(3))
                .a(privacyConfig.textSize, privacyConfig.baseColor, privacyConfig.linkColor(), false, false)
                .c(privacyConfig.baseColor, privacyConfig.marginBottom());
        // Entries of layout and behavior
        builder.f(16, 16)
                .o(24)
                .c(0)
                .a(ResUtils.getString(ResUtils.string("umcsdk_privacy_unchecked_toast")))
                .c(false);
    }

    /**
     * Applies the entry's bar colour to titleConfig first, then reads barColor back when
     * configuring the title.
     */
    void configureTitle(com.cmic.gen.sdk.view.a.b builder, int titleBarColor) {
        titleConfig.applyBarColor(titleBarColor);
        builder.a(ResUtils.layout("umcsdk_title_layout"), "")
                .i(titleConfig.barColor)
                .h(titleConfig.textColor);
    }
}
