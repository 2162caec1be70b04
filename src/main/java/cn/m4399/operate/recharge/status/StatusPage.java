/*
 * Base for the status pages. It reads the current status and order from RechargeManager on each
 * call, so changes made through setCode are visible the next time a page binds. Its toolbar shows
 * the status title, and the return arrow delegates to the activity's back press. A tools button
 * opens the order history fragment.
 */
package cn.m4399.operate.recharge.status;

import android.view.View;

import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.Navigation;

/**
 * Base for status pages. Subclasses set layoutId in their constructors and must call super.bindViews
 * first.
 */
abstract class StatusPage {
    // Layout resource id of the page.
    int layoutId;

    protected final PayStatus getStatus() {
        return RechargeManager.getInstance().getStatus();
    }

    protected final RechargeOrder getOrder() {
        return RechargeManager.getInstance().getOrder();
    }

    /**
     * The tools layout id is passed along with the listener, so Navigation places that layout in
     * the toolbar and attaches the click action to it.
     */
    private void setupToolbar(final AbsActivity parentActivity, View aView) {
        Navigation navigation = new Navigation(aView);
        navigation.setTitle(ResUtils.stringId("m4399_pay_status"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentActivity.onBackPressed();
                    }
                })
                .setToolsClickListener(
                        ResUtils.layoutId("m4399_pay_status_fragment_abnormal_tools"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                parentActivity.startFragment(new HistoryFragment(), true);
                            }
                        }
                );
    }

    /**
     * Only the toolbar is bound here; subclasses add their own content after calling this.
     */
    void bindViews(AbsActivity activity, View aView) {
        // Initialize view.
        setupToolbar(activity, aView);
    }
}
