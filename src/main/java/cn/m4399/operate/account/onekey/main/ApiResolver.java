/*
 * Picks the API environment string the SDK uses and signs request arguments. resolveApi reads a
 * server-environment override from default shared preferences, but only when the host app's
 * BuildConfig.FLAVOR is one of the listed flavors, or when the host is one of two listed packages;
 * otherwise it returns the placeholder. encodeArgs concatenates its arguments and the placeholder,
 * then digests the result.
 */
package cn.m4399.operate.account.onekey.main;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m4399.operate.Digests;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;

import java.lang.reflect.Field;

public class ApiResolver {
    public static final int CODE_OK = 100;
    private static final String defaultServerEnv = "";
    private static final String placeholder = "";

    static String resolveApi() {
        String currentPackage = currentPackage();

        try {
            // Reflection on the host app's BuildConfig; a missing class or an inaccessible field
            // is caught below and only logged.
            Class clz = Class.forName(currentPackage + ".BuildConfig");
            for (Field field : clz.getFields()) {
                if ("FLAVOR".equals(field.getName())) {
                    String flavor = (String) field.get(clz);
                    if ("".equals(flavor) || "LocalTest".equals(flavor)) {
                        String sdkEnv = readServerEnvOverride();
                        if (!TextUtils.isEmpty(sdkEnv)) {
                            return sdkEnv;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("No BuildConfig or BuildConfig.FLAVOR");
        }
        Logger.info("Try get api: %s", currentPackage);
        // For these two host packages the override applies regardless of flavor, falling back to
        // the placeholder when no override is stored.
        if ("com.m4399.gamecenter".equals(currentPackage)
                || "com.m4399.youpai".equals(currentPackage)) {
            String sdkEnv = readServerEnvOverride();
            return TextUtils.isEmpty(sdkEnv) ? placeholder : sdkEnv;
        }

        return placeholder;
    }

    private static String readServerEnvOverride() {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext())
                .getString("demo_key_server_env", defaultServerEnv);
    }

    public static String currentPackage() {
        return AppConfig.getContext().getPackageName();
    }

    /**
     * Argument order matters because segments are joined without separators, e.g. ("ab","c") and
     * ("a","bc") produce the same digest input.
     */
    public static String encodeArgs(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String segment : strings) {
            builder.append(segment);
        }
        String sign = builder.append(placeholder).toString();
        return Digests.digest(sign);
    }
}
