/*
 * Shows the status page while a payment may still be pending, and queries the server again
 * whenever the fragment resumes with code 2. The inquiry result is written into the shared
 * PayStatus. On success the order is recorded, the coupon manager is told, and any listener is
 * notified. After the inquiry, the fragment moves to PayStatusFragment unless the code is still 2
 * or the network is unavailable. Unlike PayStatusFragment, it creates a new page on every
 * initData.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.RechargeRecords;
import cn.m4399.operate.recharge.inquire.OrderInquirer;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

public class WechatMpFragment extends OperateFragment {
    StatusPage mPage;
    /**
     * Stays true from showRefreshing until hideRefreshing, so a resume during an inquiry does not
     * start a second inquiry.
     */
    private boolean mRefreshing;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutId() {
        return mPage.layoutId;
    }

    @Override
    protected boolean initData() {
        mPage = StatusFragmentFactory.create();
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
        close();
        return true;
    }

    protected final void showRefreshing() {
        mRefreshing = true;
        // A new dialog is created on each call and replaces any earlier reference.
        mProgressDialog = ProgressDialog.create(getActivity(),
                ResUtils.stringId("m4399_pay_status_refreshing"));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * setCode refreshes the displayed resources from the result code, and the result message
     * becomes the details. The success steps run only when the inquiry succeeded, and the listener
     * is optional.
     */
    private void applyResult(AlResult<Void> r) {
        RechargeManager recharge = RechargeManager.getInstance();
        RechargeOrder order = recharge.getOrder();
        recharge.getStatus().setCode(r.code()).setDetails(r.message());
        if (r.success()) {
            RechargeRecords.add(recharge.getOrder().getRecordKey());
            recharge.getCouponManager().onOrderPaid(order);
            if (recharge.getListener() != null) {
                recharge.getListener().onSuccess(order);
            }
        }
    }

    private void hideRefreshing() {
        mRefreshing = false;

        // Exceptions thrown while dismissing are caught and printed, so the callback still goes on
        // to navigation.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inquireStatus() {
        if (mRefreshing) {
            return;
        }

        showRefreshing();

        RechargeOrder order = RechargeManager.getInstance().getOrder();
        // Starts an inquiry for the current order id, and the callback applies the result before
        // hiding the dialog.
        new OrderInquirer(3, order.getOrderId(), new Callback<Void>() {
            @Override
            public void onFinished(AlResult<Void> r) {
                applyResult(r);

                hideRefreshing();

                // Example: a result with code 2 keeps this page, and the next resume inquires
                // again. With any other code and the network available, the final status page
                // replaces it.
                if (NetworkUtils.isAvailable(getActivity()) && r.code() != 2) {
                    startFragment(new PayStatusFragment(), false);
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An inquiry runs only while the shared status is pending (code 2).
        if (RechargeManager.getInstance().getStatus().code == 2) {
            inquireStatus();
        }
    }
}
