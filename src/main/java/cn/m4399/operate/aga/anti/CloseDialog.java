package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.m4399.operate.support.app.AbsDialog;

/**
 * An anti-addiction window that closes when the broadcast {@link #ACTION_CLOSE} comes, which is
 * sent once the check that it stands for has passed (a real name given on a page).
 */
public abstract class CloseDialog extends AbsDialog {
    public static final String ACTION_CLOSE = "cn.m4399.operate.aga.anti.ACTION_CLOSE";
    /**
     * Any matching broadcast closes the window; the intent's extras are not read.
     */
    private final BroadcastReceiver closer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };
    /**
     * Guards unregister, since unregistering a receiver that was never registered throws.
     */
    private boolean registered;

    public CloseDialog(Activity activity, Builder builder) {
        super(activity, builder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        // The flag overload exists from API 33; not exported keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(closer, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(closer, filter);
        }
        registered = true;
    }

    @Override
    protected void onStop() {
        if (registered) {
            registered = false;
            // Cleared before unregistering so a second onStop does nothing; the next onStart
            // registers again.
            getContext().unregisterReceiver(closer);
        }
        super.onStop();
    }
}
