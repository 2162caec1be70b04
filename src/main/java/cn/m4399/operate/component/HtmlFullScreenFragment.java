/*
 * Base for HTML pages that can run full screen. isFullScreen, true by default and overridable,
 * decides whether the activity enters full screen when the view is created and whether full screen
 * is reapplied after orientation changes. Subclasses call setTranslucent themselves.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.support.app.HtmlFragment;

import java.lang.reflect.Method;

public class HtmlFullScreenFragment extends HtmlFragment {

    // On API 26 only: clears the window background and converts the activity to translucent
    // through the hidden Activity.convertToTranslucent API.
    protected void setTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        try {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);

            // Reads the activity's own options through the hidden getActivityOptions, so they can
            // be passed back to convertToTranslucent.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // Picks the nested Activity class whose simple name contains
            // TranslucentConversionListener; if several match, the last one is kept. The call
            // below passes a null listener.
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOrientationChanged(int activityOrientation) {
        super.onOrientationChanged(activityOrientation);
        if (isFullScreen()) {
            ActivityHelper.reapplyFullScreen(getActivity());
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (isFullScreen()) {
            ActivityHelper.enterFullScreen(getActivity());
        }
    }

    protected boolean isFullScreen() {
        return true;
    }
}
