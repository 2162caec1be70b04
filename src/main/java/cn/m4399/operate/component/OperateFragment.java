package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsFragment;

/**
 * A fragment hosted by {@link OperateActivity}.
 */
public abstract class OperateFragment extends AbsFragment {

    /**
     * The activity hosting this fragment.
     */
    protected OperateActivity hostActivity() {
        // Null when the fragment is detached; throws ClassCastException under any other activity.
        return (OperateActivity) getActivity();
    }
}
