/*
 * Hosts the SDK's screens as fragments inside one generated FrameLayout. A Launcher puts the
 * fragment's class name, its arguments and an optional theme into the intent. onCreate reads them
 * back, creates the first fragment by name and shows it, and onPostCreate finishes the activity
 * whenever that failed. Later screens replace the current one through startFragment, optionally on
 * the back stack. Back first asks an AbsFragment on screen, then pops the back stack, then
 * finishes.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;

/**
 * An activity that hosts the SDK's fragments: the first one comes from the launching intent (see
 * {@link #launch}), later ones are started with {@link #startFragment}.
 */
public abstract class AbsActivity extends FragmentActivity {
    /**
     * Intent extra keys shared by Launcher, which writes them, and onCreate, which reads them.
     */
    static final String KEY_FRAGMENT = "AbsActivity.KEY_FRAGMENT";
    static final String KEY_ARGUMENTS = "AbsActivity.KEY_ARGUMENTS";
    static final String KEY_THEME = "AbsActivity.KEY_THEME";

    private View container;
    /**
     * True only when onCreate created and showed the first fragment; onPostCreate finishes the
     * activity otherwise.
     */
    private boolean ready;

    public static Launcher launch(Activity activity, Class<? extends AbsActivity> activityClass) {
        return new Launcher(activity, activityClass);
    }

    public static Launcher with(Activity activity, Class<? extends AbsActivity> activityClass) {
        return launch(activity, activityClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppConfig.UiConfigBuilder ui = AppConfig.getUiConfig();
        // The intent's theme wins over the UI config's, and 0 keeps the manifest theme. setTheme
        // must come before super.onCreate to take effect.
        int theme = getIntent().getIntExtra(KEY_THEME, ui == null ? 0 : ui.theme);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (ui != null && ui.animStyle != 0) {
            getWindow().setWindowAnimations(ui.animStyle);
        }
        container = new FrameLayout(this);
        // A generated id keeps the container from clashing with ids in the app's layouts;
        // fragments are placed and found by this id.
        container.setId(View.generateViewId());
        setContentView(container);

        // The host is ready when it has a fragment to show; after the SDK's process was killed
        // the system restores fragments that the SDK can no longer serve.
        String fragment = getIntent().getStringExtra(KEY_FRAGMENT);
        // A restored instance counts as not ready even when the extra is present.
        ready = fragment != null && savedInstanceState == null;
        if (!ready) {
            Logger.e("%s started without a fragment or restored, finishing", getClass().getName());
            // Returns without a fragment; the finish comes later, in onPostCreate.
            return;
        }
        try {
            Fragment first = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragment);
            // When the activity is started by a Launcher, this is its bundle, which is empty if no
            // arguments were added.
            first.setArguments(getIntent().getBundleExtra(KEY_ARGUMENTS));
            startFragment(first, false);
        } catch (Exception e) {
            // Any failure to instantiate, such as a class name that is not a fragment, leaves the
            // activity unready.
            Logger.e("cannot create fragment %s: %s", fragment, e);
            ready = false;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!ready) {
            finish();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the fragment in place of the current one.
     *
     * @param addToBackStack true keeps the current one, so Back returns to it
     */
    public void startFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction()
                .replace(container.getId(), fragment);
        if (addToBackStack) {
            AppConfig.UiConfigBuilder ui = AppConfig.getUiConfig();
            if (ui != null) {
                // Custom animations apply only to screens pushed on the back stack, so the first
                // fragment appears without them.
                transaction.setCustomAnimations(ui.enterAnim, ui.exitAnim, ui.popEnterAnim, ui.popExitAnim);
            }
            transaction.addToBackStack(null);
        }
        // Allowing state loss avoids the exception that a commit throws after state is saved; such
        // a late change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The fragment on screen, or null.
     */
    public Fragment currentFragment() {
        return container == null ? null : getSupportFragmentManager().findFragmentById(container.getId());
    }

    @Override
    public void onBackPressed() {
        Fragment current = currentFragment();
        // An AbsFragment that returns true consumes Back entirely.
        if (current instanceof AbsFragment && ((AbsFragment) current).onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Looked up after super.finish, which only schedules the close, so the fragment is still
        // found and gets its exit transition and onExit.
        Fragment current = currentFragment();
        if (current instanceof AbsFragment) {
            ((AbsFragment) current).finishTransition();
            ((AbsFragment) current).onExit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HtmlFragment) {
                ((HtmlFragment) fragment).onOrientationChanged(newConfig.orientation);
            }
        }
    }

    /**
     * Starts an activity of the SDK with the fragment it shows first.
     */
    public static class Launcher {
        private final Activity activity;
        private final Intent intent;
        /**
         * Collected across calls and written into the intent only by start or startForResult.
         */
        private final Bundle arguments = new Bundle();

        Launcher(Activity activity, Class<? extends AbsActivity> activityClass) {
            this.activity = activity;
            this.intent = new Intent(activity, activityClass);
        }

        public Launcher fragment(Class<? extends Fragment> fragmentClass) {
            intent.putExtra(KEY_FRAGMENT, fragmentClass.getName());
            return this;
        }

        /**
         * Adds the given arguments to the fragment's.
         */
        public Launcher arguments(Bundle args) {
            if (args != null) {
                // Merged, so a later key replaces an earlier one of the same name.
                arguments.putAll(args);
            }
            return this;
        }

        public Launcher extra(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        public Launcher theme(int themeId) {
            intent.putExtra(KEY_THEME, themeId);
            return this;
        }

        public void start() {
            // If fragment() was not called first, the started activity finishes itself.
            activity.startActivity(intent.putExtra(KEY_ARGUMENTS, arguments));
        }

        public void startForResult(int requestCode) {
            activity.startActivityForResult(intent.putExtra(KEY_ARGUMENTS, arguments), requestCode);
        }
    }
}
