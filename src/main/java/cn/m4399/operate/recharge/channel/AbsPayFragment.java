/*
 * Base screen for a payment channel. initData takes the current order from RechargeContext and
 * builds its channel with ChmodFactory from the order's chmod and the fragment-level argument. The
 * channel's PayView is dismissed on pause and view destruction and resumed in onResume, and resume
 * results go to handlePayResult, which opens an inquiry or a status screen. Outside cloud sessions
 * onResume only resumes the view while RechargeActivity is the top activity, checking again every
 * two seconds.
 */
package cn.m4399.operate.recharge.channel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayOrder;
import cn.m4399.operate.PayView;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.recharge.RechargeActivity;
import cn.m4399.operate.recharge.RechargeContext;
import cn.m4399.operate.recharge.inquire.InquiryFragment;
import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;

public abstract class AbsPayFragment extends AbsFullScreenFragment
{
    PayChannel channel;
    PayOrder payOrder;
    public static final String KEY_FRAGMENT_LEVEL = "AbsPayFragment.KEY_FRAGMENT_LEVEL";

    protected void handlePayResult(AlResult<?> r)
    {
        Logger.debug("*************: %s", r);
        String chm = payOrder.chmod();
        // A successful result opens InquiryFragment unless chmod is "0" or "55"; failures and
        // those two channels open PayStatusFragment.
        if (r.success() && !"0".equals(chm) && !"55".equals(chm)) {
            startFragment(new InquiryFragment(), false);
            return;
        }

        startFragment(new PayStatusFragment(), false);
    }

    @Override
    protected boolean initData()
    {
        payOrder = RechargeContext.getInstance().currentOrder();
        if (null == payOrder || null == getArguments()) {
            return false;
        }

        // The level defaults to 0 when the argument is missing, and ChmodFactory uses it together
        // with chmod to choose the channel.
        int level = getArguments().getInt(KEY_FRAGMENT_LEVEL, 0);
        channel = new ChmodFactory().create(payOrder.chmod(), level);
        // An unsupported chmod gives a null channel, and initialisation reports failure.
        return null != channel;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        PayView payView = channel.payView();
        if (null != payView) {
            payView.dismiss();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        PayView payView = channel.payView();
        if (null != payView) {
            payView.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        boolean cloudGame = SdkSession.getInstance()
                                      .isForCloud();
        // With an invalid context only non-cloud sessions show a message; the view is left as it
        // is in both cases.
        if (RechargeContext.getInstance().isInvalid()) {
            if (!cloudGame) {
                ActivityUtils.showMessage(ResUtils.getString("m4399_error_broken_state"));
            }
            Logger.error("ERROR: sdk object destroyed or activity invalid...");
            return;
        }

        final PayView pView = channel.payView();
        // Nothing resumes when the channel has no view or the device is offline.
        if (null == pView || !NetworkUtils.isConnected(getActivity())) {
            return;
        }

        // Cloud sessions resume at once without checking which activity is on top.
        if (cloudGame) {
            pView.resume(getActivity(), new Callback<PayStatus>() {
                @Override
                public void onResult(AlResult<PayStatus> result)
                {
                    handlePayResult(result);
                }
            });
            return;
        }

        ActivityManager  am       = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName    cn       = am.getRunningTasks(1)
                                      .get(0).topActivity;
        String           name     = cn.getClassName();
        final Activity   activity = getActivity();

        if (name.equals(RechargeActivity.class.getName())) {
            pView.resume(activity, new Callback<PayStatus>()
            {
                @Override
                public void onResult(AlResult<PayStatus> r)
                {
                    handlePayResult(r);
                }
            });
        } else {
            // Another activity is on top: try again later.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onResume();
                }
            }, 2000);
        }
    }
}
