/*
 * Registers itself for the application's activity callbacks and remembers one activity; when that
 * activity resumes it tells the session's float ball manager. release unregisters and forgets the
 * activity; the other callbacks do nothing.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.m4399.operate.provider.SdkSession;

/**
 * Follows the game's activity while the float ball is there: back in front, the ball's card and
 * state come back (PopWindowManager.onActivityResumed).
 */
class UserModelHelper implements Application.ActivityLifecycleCallbacks {
    private Activity activity;

    void init(Activity activity) {
        this.activity = activity;
        // Registration is on the application, so callbacks arrive for all of its activities;
        // onActivityResumed narrows them to the remembered one.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    void release() {
        // The null check makes a second release, or one before init, do nothing.
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            activity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        // Identity comparison: only the exact activity passed to init counts, not another instance
        // of the same activity class.
        if (resumed == activity) {
            SdkSession.getInstance().getFloatBallManager().onActivityResumed();
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
    }
}
