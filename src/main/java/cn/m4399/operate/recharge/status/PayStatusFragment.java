/*
 * Hosts the status page that StatusFragmentFactory picks from RechargeManager's current status.
 * initData creates the page, and getLayoutId reads its layoutId. initView then binds the page to
 * the root view with the hosting activity. Exiting finishes the recharge flow.
 */
package cn.m4399.operate.recharge.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.app.AbsActivity;

public class PayStatusFragment extends OperateFragment {
    StatusPage mPage;

    @Override
    protected int getLayoutId() {
        return mPage.layoutId;
    }

    @Override
    protected boolean initData() {
        // The page is built only once, so a rebuilt view keeps the page chosen the first time.
        if (mPage == null) {
            mPage = StatusFragmentFactory.create();
        }
        return super.initData();
    }

    @Override
    protected void initView() {
        mPage.bindViews((AbsActivity) getActivity(), rootView);
    }

    @Override
    public void onExit() {
        RechargeManager.getInstance().finish();
    }

    @Override
    public boolean onBackPressed() {
        // A back press closes this fragment and consumes the event.
        close();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view that already exists rather than inflating a new one, so the views bound
        // by initView are kept.
        return rootView == null ?
                super.onCreateView(inflater, container, savedInstanceState) :
                rootView;
    }
}
