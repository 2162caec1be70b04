/*
 * Puts the host activity into full-screen mode through ActivityHelper once the fragment's view
 * exists, after the base class has set up the view.
 */
package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.support.app.AbsFragment;

public abstract class AbsFullScreenFragment extends AbsFragment {
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ActivityHelper.enterFullScreen(getActivity());
    }
}
