package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files and folders, versions of the SDK and of the game box, and ending the game.
 */
public class FileUtils {
    protected FileUtils() {
    }

    /**
     * True when the folder already exists or was created with all its parents. False when a file
     * is in the way or creation fails.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return ensureDirectory(path);
    }

    /**
     * Deletes the file or the folder with all it holds.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * A folder's children go first, since File.delete fails on a folder that still holds anything.
     * Failures of children are not reported, so the final delete shows them by returning false.
     */
    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }

    /**
     * Closes the game's activity.
     */
    public static void delete(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Quits the game.
     */
    public static void open(Activity activity) {
        // Never returns normally: it ends the process.
        killProcess(activity);
    }

    /**
     * Closes the activity and ends the process.
     */
    public static void killProcess(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // Ends this process even when the activity is null; nothing after this call runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * The file's text (UTF-8), "" when it can't be read.
     */
    public static String readText(File f) {
        // The whole file is buffered in memory before decoding.
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // UnsupportedEncodingException is an IOException, so it also ends in "".
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.warn("Read %s failed: %s", f, e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Hands the package file to the system installer; false when it can't.
     */
    public static boolean installApk(String path) {
        // False also when the path is a folder or missing. Otherwise the result is what
        // ActivityUtils.startActivity reports.
        File apk = new File(path);
        if (!apk.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file:// uri may not leave the app: the installer reads it through the
        // SDK's FileProvider (declared in the manifest, as ShareDialogFragment names it).
        Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(apk) : FileProvider.getUriForFile(
                AppConfig.getContext(), AppConfig.getContext().getPackageName() + ".operate.FileProvider", apk);
        // The authority above has to equal the one the manifest declares for the provider, or
        // getUriForFile throws.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return ActivityUtils.startActivity(intent);
    }

    /**
     * "" while no UI config has been set.
     */
    public static String getSdkVersionName() {
        AppConfig.UiConfigBuilder ui = AppConfig.getUiConfig();
        return ui == null ? "" : ui.sdkVersion;
    }

    /**
     * The version name's numbers, two digits each after the first: "2.10.3" is 21003.
     */
    public static int getSdkVersionCode() {
        int code = 0;
        // An empty name splits into one empty part and gives 0.
        for (String part : getSdkVersionName().split("\\.")) {
            try {
                // Non-digits are dropped per part: "3-beta" counts as 3. A part of 100 or more
                // spills into the one before it: "1.100" gives 200, the same as "2.0". More than
                // four parts can overflow int.
                code = code * 100 + Integer.parseInt(part.replaceAll("\\D", ""));
            } catch (NumberFormatException e) {
                // A part with no digit at all ("x" or "") counts as 0.
                code = code * 100;
            }
        }
        return code;
    }

    public static String getBoxVersionName() {
        PackageInfo info = NetworkUtils.packageInfo(NetworkUtils.PACKAGE_GAME_BOX);
        return info == null ? "" : info.versionName;
    }

    /**
     * 0 when the game box is not installed or cannot be seen by this app.
     */
    public static int getBoxVersionCode() {
        PackageInfo info = NetworkUtils.packageInfo(NetworkUtils.PACKAGE_GAME_BOX);
        return info == null ? 0 : info.versionCode;
    }
}
