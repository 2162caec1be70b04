package cn.m4399.operate.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.FloatBallManager;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.coupon.CouponManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's session: the game's configuration from the platform, the current user (kept across
 * runs), the device and the game's activity. Observers are told of every user change.
 */
public class SdkSession extends Observable {
    public static final String moduleName = "OperateSDK";
    private static final String SDK_VERSION = "1.0";
    private static final String CONFIG_URL = "https://m.operate-api.example/openapiv2/conf.html";
    private static final String USER_INFO_URL = "https://m.operate-api.example/openapiv2/oauth.html";
    private static final String REFRESH_TOKEN_URL = "https://m.sdk-api.example/openapiv2/oauth-getinfobyrefresh.html";
    private static final String PREFS = "m4399_ope_session";

    /**
     * Created with the class, so every caller shares one session from the start, even before init.
     */
    private static final SdkSession instance = new SdkSession();

    private Activity activity;
    private Context context;
    /**
     * A fresh, all-disabled configuration until init succeeds; a failed init leaves it as it was.
     */
    private LoginResult loginResult = new LoginResult();
    /**
     * Empty, and so not logged in, until init restores the saved one.
     */
    private UserModel user = new UserModel();
    private long loginTime;
    private OpeResultListener resultListener;
    private ServerConfig config = new ServerConfig();
    private final AntiCheatManager antiCheatManager = new AntiCheatManager();
    private final CouponManager couponManager = new CouponManager();
    /** The float entry, which the comment page and the account center are opened from. */
    public final FloatBallManager floatBallManager = FloatBallManager.getInstance();
    /** On until a minor's real name has once been confirmed on the device (aga.anti.RealNameVerifier). */
    public final Flag flag = new Flag();
    /** What closes the real-name windows shown, while one is shown. */
    private Callback<Void> closeWindowsCallback;

    public static SdkSession getInstance() {
        return instance;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Keeps the activity, restores the saved user and fetches the game's configuration.
     */
    public void init(Activity activity, final Callback<Void> callback) {
        setActivity(activity);
        // Kept before loadUser and getDeviceInfo: prefs() needs it, and without it the UDID and
        // package would be empty.
        context = activity.getApplicationContext();
        // Restored before the request, so its uid goes into the device info.
        user = loadUser();

        Map<String, String> params = new HashMap<>();
        params.put("device", getDeviceInfo());
        params.put("func", "init");
        HttpClient.create().url(CONFIG_URL).params(params).execute(LoginResult.class, new Callback<LoginResult>() {
            @Override
            public void onResult(AlResult<LoginResult> result) {
                if (result.success()) {
                    loginResult = result.data();
                    callback.onResult(AlResult.OK);
                } else {
                    callback.onResult(new AlResult<Void>(result));
                }
            }
        });
    }

    /**
     * Logs the saved user in again; an invalid one is answered at once as a failure.
     */
    public void login(Activity activity, Callback<UserModel> callback) {
        AccountApi.loginWithModel(activity, user, AccountApi.CODE_LOGIN, callback);
    }

    /**
     * Forgets the current user, here and in the saved session.
     */
    public void logout() {
        // Once init has run, the empty user also replaces the saved one, so the next init restores
        // nobody.
        setUser(new UserModel());
    }

    public AntiCheatManager getAntiCheatManager() {
        return antiCheatManager;
    }

    public CouponManager getCouponManager() {
        return couponManager;
    }

    public FloatBallManager getFloatBallManager() {
        return floatBallManager;
    }

    /**
     * Logs {@code uid} in again with the refresh token of one-key login.
     */
    public void refreshToken(String refreshToken, String uid, Callback<OauthModel> callback) {
        HttpClient.create().url(REFRESH_TOKEN_URL)
                .param("refresh_token", refreshToken)
                .param("device", getInfoWithUid(uid))
                .execute(OauthModel.class, callback);
    }

    /**
     * Asks the platform for the current user again and keeps the answer as the user.
     */
    public void refreshUser(final Callback<UserModel> callback) {
        HttpClient.create().url(USER_INFO_URL)
                .param("device", getDeviceInfo())
                .param("state", user.state)
                .execute(UserModel.class, new Callback<UserModel>() {
                    @Override
                    public void onResult(AlResult<UserModel> result) {
                        if (result.success()) {
                            // The answer keeps the current user's access token, whatever token it
                            // carried.
                            result.data().accessToken = user.accessToken;
                            setUser(result.data());
                        }
                        callback.onResult(result);
                    }
                });
    }

    public Callback<Void> getCloseWindowsCallback() {
        return closeWindowsCallback;
    }

    public void setCloseWindowsCallback(Callback<Void> callback) {
        closeWindowsCallback = callback;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public ServerConfig getConfig() {
        return config;
    }

    public ServerConfig getServerConfig() {
        return config;
    }

    public void setConfig(ServerConfig config) {
        this.config = config;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        // Any model passed becomes the session's user; setServer and change in UserModel come here
        // to save and announce themselves.
        this.user = user;
        // loginTime moves only when a valid user is set; logging out leaves the last time.
        if (user.isValid()) {
            loginTime = System.currentTimeMillis();
        }
        // Before init there is no context, so the user is kept in memory only.
        if (context != null) {
            prefs().edit().putString("user", user.toJson().toString()).apply();
        }
        // Observers hear every set, even of the same user or an empty one.
        setChanged();
        notifyObservers(user);
    }

    public boolean isLoggedIn() {
        return user.isValid();
    }

    public long getLoginTime() {
        return loginTime;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The game's activity, under the name the user centre's page bridge uses.
     */
    public Activity getContext() {
        return activity;
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Whether the SDK runs in a cloud game (OperateConfig.setForCloud). */
    public boolean isForCloud() {
        OperateConfig config = OperateCenter.getInstance().getConfig();
        // False until the game has given a config.
        return config != null && config.isForCloud();
    }

    public boolean isContextReady() {
        return context != null;
    }

    public void setResultListener(OpeResultListener listener) {
        this.resultListener = listener;
    }

    public OpeResultListener getResultListener() {
        return resultListener;
    }

    /**
     * What the platform's APIs are told about this game and device, with the current user.
     */
    public String getDeviceInfo() {
        return getInfoWithUid(user.uid);
    }

    public String getDeviceId() {
        return getDeviceInfo();
    }

    public String getDeviceIdentifier() {
        return getUdid();
    }

    public String getInfoWithUid(String uid) {
        OperateConfig config = OperateCenter.getInstance().getConfig();
        try {
            // With no config GAME_KEY is empty, and before init PACKAGE and UDID are too.
            return new JSONObject()
                    .put("GAME_KEY", config == null ? "" : config.getGameKey())
                    .put("SDK_VERSION", SDK_VERSION)
                    .put("UDID", getUdid())
                    .put("UID", uid)
                    .put("PACKAGE", context == null ? "" : context.getPackageName())
                    .put("DEVICE_MODEL", Build.MODEL)
                    .put("SYSTEM_VERSION", Build.VERSION.RELEASE)
                    .toString();
        } catch (JSONException e) {
            // Only reached if a value can't go into JSON; callers then get an empty object.
            return "{}";
        }
    }

    /**
     * A random id made on the first run and kept since.
     */
    public String getUdid() {
        // Before init nothing can be read or kept, so no id is made.
        if (context == null) {
            return "";
        }
        String udid = prefs().getString("udid", null);
        if (udid == null) {
            // A 36-character UUID without its four dashes: 32 hex characters.
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("udid", udid).apply();
        }
        return udid;
    }

    private UserModel loadUser() {
        UserModel saved = new UserModel();
        try {
            // A missing or unreadable saved user leaves the empty, invalid one.
            saved.parse(new JSONObject(prefs().getString("user", "{}")));
        } catch (JSONException ignore) {
        }
        return saved;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A switch that is on until it is turned off. */
    public static class Flag {
        /**
         * Starts on; only setEnabled turns it off.
         */
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
