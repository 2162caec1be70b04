package cn.m4399.operate.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts and messages shown on the UI thread, and activity helpers.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void showToast(int stringId) {
        showToast(ResUtils.getString(stringId));
    }

    public static void showToast(String text) {
        // Short toast, for the SDK's own texts.
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * A longer toast, for messages from the server.
     */
    public static void showMessage(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showMessage(int stringId) {
        showMessage(ResUtils.getString(stringId));
    }

    private static void show(final String text, final int duration) {
        final Context context = AppConfig.getContext();
        // Before a UI config has set the context, or with an empty text, nothing is shown.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        // On the main thread the toast shows at once; from other threads it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Whether {@code activity} is there and neither finishing nor destroyed.
     */
    public static boolean isValid(Activity activity) {
        // Activity.isDestroyed() needs API level 17 or higher.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Starts {@code intent} from the application context; false when nothing handles it.
     */
    public static boolean startActivity(Intent intent) {
        try {
            // The flag is needed because the application context, not an activity, starts it. It
            // is added to the caller's intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("No activity for %s", intent);
            return false;
        }
    }

    /**
     * Starts the activity of {@code action}; when there is none, says so in a toast.
     */
    public static void launch(String action) {
        if (!startActivity(new Intent(action))) {
            // The toast shows the action string itself.
            showToast(action);
        }
    }
}
