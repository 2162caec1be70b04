/*
 * Holds process-wide support settings in static fields: the application context, the UI config,
 * module name and build type, the user provider and a lazily created thread pool. A singleton
 * carries the user agent and SSL flag. Creating a UiConfigBuilder already sets the context;
 * setUiConfig or setup then stores the builder, copies its module name and build type when given,
 * and copies its user agent into the singleton. inflate, findView and getStorageDir read the
 * context, so one of these steps must come first.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The support layer's settings: the application context, the UI config that the SDK sets at init,
 * the module's name and build type, and the user of the session.
 */
public final class AppConfig {
    /**
     * Eager singleton; only userAgent and skipSslCheck live on the instance, and everything else
     * is static.
     */
    private static final AppConfig INSTANCE = new AppConfig();
    /**
     * Volatile because it is written by the builder and setUiConfig and may be read from any
     * thread.
     */
    private static volatile Context context;
    private static UiConfigBuilder uiConfig;
    private static UserInfoProvider userProvider;
    private static String moduleName;
    private static String buildType;
    /**
     * Created on first use by executor().
     */
    private static ExecutorService executor;

    /**
     * The user agent of the SDK's requests and web views.
     */
    public String userAgent;
    /**
     * Whether web views accept pages with SSL errors.
     */
    public boolean skipSslCheck;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static AppConfig get() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A later setUiConfig replaces these with the builder's non-null values.
     */
    public static void setModuleInfo(String module, String type) {
        moduleName = module;
        buildType = type;
    }

    /**
     * Crash reports are sent only by a release build of a named module.
     */
    public static boolean isReportingDisabled() {
        // For example, module "pay" with build type "debug" gives true, and "pay" with "release"
        // gives false; a null module always gives true.
        return moduleName == null || !"release".equals(buildType);
    }

    public static void setUiConfig(UiConfigBuilder builder) {
        uiConfig = builder;
        // Sets the same context the builder's constructor already stored.
        context = builder.context;
        // Null builder fields keep values set earlier by setModuleInfo.
        if (builder.moduleName != null) {
            moduleName = builder.moduleName;
        }
        if (builder.buildType != null) {
            buildType = builder.buildType;
        }
        // Copied even when null, which clears any earlier user agent.
        INSTANCE.userAgent = builder.userAgent;
    }

    public static void setup(UiConfigBuilder builder) {
        setUiConfig(builder);
    }

    public static UiConfigBuilder getUiConfig() {
        return uiConfig;
    }

    public static void setUserProvider(UserInfoProvider provider) {
        userProvider = provider;
    }

    public static UserInfoProvider getUserProvider() {
        return userProvider;
    }

    /**
     * Synchronized so concurrent first calls share one cached pool, which creates threads as
     * needed and reuses idle ones.
     */
    public static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static View inflate(int layoutId) {
        // Inflated without a parent, so the root's layout params are not applied; needs the
        // context to be set.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * The view {@code id} of the layout of the same name (its root, when the root has that id).
     */
    public static View findView(int id) {
        // Takes the id's resource entry name and inflates the layout of that same name, a new tree
        // on each call.
        View root = inflate(ResUtils.layout(context.getResources().getResourceEntryName(id)));
        // The root is returned when it carries the id; otherwise the child is searched, and the
        // result is null when neither matches.
        return root.getId() == id ? root : root.findViewById(id);
    }

    /**
     * The SDK's own folder in the app's files (external when there is one).
     */
    public String getStorageDir() {
        // Null when external storage is unavailable, in which case the internal files folder is
        // used.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // The folder is named after the module, or "operate" when none is set; it is not created
        // here.
        return new File(base, moduleName == null ? "operate" : moduleName).getAbsolutePath();
    }

    public String getStoragePath() {
        // Returns the same path as getStorageDir.
        return getStorageDir();
    }

    /**
     * The user of the session, as the SDK hands it in.
     */
    public interface UserInfoProvider {
        String getName();

        String getState();

        String getUid();
    }

    /**
     * The UI config: names, versions, theme and page transitions. Creating one makes its context the
     * support layer's context, so resources can be read while it is being built.
     */
    public static class UiConfigBuilder {
        public final Context context;
        public String gameKey;
        public String moduleName;
        public String sdkName;
        public int appName;
        public String sdkVersion;
        public String buildType;
        public String product;
        public String userAgent;
        public int theme;
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;
        public int animStyle;
        public boolean compatNotch;
        public boolean immersive;

        public UiConfigBuilder(Context context) {
            // Keeps the application context when there is one, so the stored context is not an
            // activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // Takes effect even if the builder is never passed to setUiConfig.
            AppConfig.context = this.context;
        }

        public UiConfigBuilder gameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public UiConfigBuilder moduleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public UiConfigBuilder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public UiConfigBuilder appName(int appName) {
            this.appName = appName;
            return this;
        }

        public UiConfigBuilder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public UiConfigBuilder buildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        /**
         * Another name for buildType.
         */
        public UiConfigBuilder environment(String environment) {
            return buildType(environment);
        }

        public UiConfigBuilder product(String product) {
            this.product = product;
            return this;
        }

        /**
         * Sets product; moduleName is left unchanged.
         */
        public UiConfigBuilder module(String module) {
            return product(module);
        }

        public UiConfigBuilder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public UiConfigBuilder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public UiConfigBuilder enterAnim(int anim) {
            this.enterAnim = anim;
            return this;
        }

        /**
         * This and the three slide methods below are other names for the enter, exit, pop-enter
         * and pop-exit animations.
         */
        public UiConfigBuilder slideInRight(int anim) {
            return enterAnim(anim);
        }

        public UiConfigBuilder exitAnim(int anim) {
            this.exitAnim = anim;
            return this;
        }

        public UiConfigBuilder slideOutLeft(int anim) {
            return exitAnim(anim);
        }

        public UiConfigBuilder popEnterAnim(int anim) {
            this.popEnterAnim = anim;
            return this;
        }

        public UiConfigBuilder slideInLeft(int anim) {
            return popEnterAnim(anim);
        }

        public UiConfigBuilder popExitAnim(int anim) {
            this.popExitAnim = anim;
            return this;
        }

        public UiConfigBuilder slideOutRight(int anim) {
            return popExitAnim(anim);
        }

        public UiConfigBuilder animStyle(int style) {
            this.animStyle = style;
            return this;
        }

        public UiConfigBuilder compatNotch(boolean compatNotch) {
            this.compatNotch = compatNotch;
            return this;
        }

        /**
         * Another name for compatNotch.
         */
        public UiConfigBuilder notchCompat(boolean compatNotch) {
            return compatNotch(compatNotch);
        }

        public UiConfigBuilder immersive(boolean immersive) {
            this.immersive = immersive;
            return this;
        }

        /**
         * Another name for immersive.
         */
        public UiConfigBuilder enabled(boolean immersive) {
            return immersive(immersive);
        }
    }
}
