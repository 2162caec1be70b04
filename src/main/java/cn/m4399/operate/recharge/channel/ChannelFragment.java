/*
 * Shows a payment channel, taking its layout, description and confirm text from the channel built
 * in AbsPayFragment. The confirm button starts the channel's pay action for the current order, and
 * the result goes to handlePayResult. A chmod change rebuilds the channel and rebinds the button.
 */
package cn.m4399.operate.recharge.channel;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

public class ChannelFragment extends AbsPayFragment implements OnChmodChangedListener
{
    @Override
    protected int getLayoutId()
    {
        return channel.layoutId();
    }

    @Override
    protected void initView()
    {
        AbsActivity activity = (AbsActivity) getActivity();
        // Set up describe for payment.
        channel.describer().setup(activity, container, this);

        // Set up action for confirm button.
        bindConfirmButton();
    }

    protected void bindConfirmButton()
    {
        TextView button = (TextView) findView(ResUtils.getId("m4399_pay_tv_confirm"));
        button.setText(channel.confirmText());
        button.setOnClickListener(new View.OnClickListener()
        {
            long lastClickTime;

            @Override
            public void onClick(View v)
            {
                final long curMs = SystemClock.elapsedRealtime();
                // A click pays only if more than 2000 ms have passed since the previous click.
                // lastClickTime updates on every click, ignored ones included, so fast tapping
                // keeps blocking. For clicks at 10000, 11500, 13000 and 15100 ms, only the first
                // and last pay.
                if (curMs - lastClickTime > 2 * 1000) {
                    AbsActivity activity = (AbsActivity) getActivity();
                    channel.payAction()
                           .pay(activity, container, payOrder, new Callback<PayStatus>() {
                               @Override
                               public void onResult(AlResult<PayStatus> r)
                               {
                                   handlePayResult(r);
                               }
                           });
                }
                lastClickTime = curMs;
            }
        });
    }

    @Override
    public void onChmodChanged(String chm)
    {
        // The channel is rebuilt from the order's current chmod at level 0, not from the
        // fragment-level argument. Rebinding attaches a new listener, so the click time starts
        // again from zero.
        channel = new ChmodFactory().create(payOrder.chmod(), 0);

        bindConfirmButton();
    }
}
