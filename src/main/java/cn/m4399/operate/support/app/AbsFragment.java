package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.support.AppConfig;

/**
 * Base of the fragments an {@link AbsActivity} hosts. onCreate reads the arguments and data
 * (either hook returning false closes the fragment); the view comes from getLayoutId() and is set
 * up in the view hooks.
 */
public abstract class AbsFragment extends Fragment {
    public static final String KEY_FRAGMENT_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";

    protected View rootView;
    protected ViewGroup container;
    private View boundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The || short-circuits, so initData runs only when parseArguments returned true. Either
        // hook returning false closes the fragment from inside onCreate.
        if (!parseArguments() || !initData()) {
            close();
        }
    }

    protected boolean parseArguments() {
        return true;
    }

    protected boolean initData() {
        return true;
    }

    protected int getLayoutId() {
        // Subclasses may override either this or layoutId(). A result of 0 means the fragment has
        // no view.
        return layoutId();
    }

    protected int layoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        int layout = getLayoutId();
        // With layout 0 there is no view, so findView returns null. A view is inflated with
        // attachToRoot false because the fragment manager adds it to the container itself.
        rootView = layout == 0 ? null : inflater.inflate(layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment that keeps its view (back from the back stack) has it bound already.
        if (view == boundView) {
            return;
        }
        // The three hooks run once per new view, in the order initView, initViews, setupViews.
        boundView = view;
        initView();
        initViews();
        setupViews();
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * The title the fragment was started with, or null.
     */
    public String getTitle() {
        return getArguments() == null ? null : getArguments().getString(KEY_FRAGMENT_TITLE);
    }

    /**
     * Back was pressed on this fragment.
     *
     * @return true when the fragment took care of it
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Shows another fragment in the host activity.
     */
    public void startFragment(Fragment fragment, boolean addToBackStack) {
        if (getActivity() instanceof AbsActivity) {
            ((AbsActivity) getActivity()).startFragment(fragment, addToBackStack);
        }
    }

    /**
     * Closes this fragment: back to the one under it, or the host activity finishes.
     */
    public void close() {
        // A fragment that is not added has no parent manager to pop from, because
        // getParentFragmentManager would throw, so the host activity finishes instead.
        if (!isAdded()) {
            finish();
        } else if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            // The pop is asynchronous, so the fragment under this one returns after this call has
            // returned.
            getParentFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Finishes the host activity.
     */
    public void finish() {
        Activity activity = getActivity();
        // An activity that is already finishing is left alone, so closing twice finishes it only
        // once.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * The transition of the host activity as it finishes with this fragment on screen.
     */
    public void finishTransition() {
        AppConfig.UiConfigBuilder ui = AppConfig.getUiConfig();
        // Without a UI config the default transition stays.
        if (ui != null && getActivity() != null) {
            getActivity().overridePendingTransition(ui.popEnterAnim, ui.popExitAnim);
        }
    }

    /**
     * The host activity is finishing with this fragment on screen.
     */
    public void onExit() {
    }
}
