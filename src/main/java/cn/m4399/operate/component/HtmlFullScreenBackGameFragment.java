/*
 * Shows an HTML page that closes itself when a broadcast matches HtmlDialogHelper's close filter.
 * onSetup registers the receiver on the activity and applies the landscape cutout, and onDestroy
 * unregisters it. Full screen is reapplied after each orientation change.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.extension.index.HtmlDialogHelper;
import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.support.app.HtmlFragment;

public class HtmlFullScreenBackGameFragment extends HtmlFragment {
    private BroadcastReceiver closeReceiver;

    @Override
    public void onOrientationChanged(int activityOrientation) {
        super.onOrientationChanged(activityOrientation);
        ActivityHelper.reapplyFullScreen(getActivity());
    }

    @Override
    protected void onSetup() {
        super.onSetup();
        if (getActivity() != null) {
            registerCloseReceiver(getActivity());
            WindowLayoutHelper.applyLandscapeCutout(getActivity().getWindow());
        }
    }

    @Override
    public void onDestroy() {
        // The field is cleared after unregistering, so the receiver is never unregistered twice;
        // without an activity the receiver stays registered and the field is kept.
        if (getActivity() != null && closeReceiver != null) {
            getActivity().unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        super.onDestroy();
    }


    private void registerCloseReceiver(Activity activity) {
        activity.registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Exceptions from close are printed rather than thrown out of the receiver.
                try {
                    close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, HtmlDialogHelper.buildCloseHtmlFilter());
    }
}
