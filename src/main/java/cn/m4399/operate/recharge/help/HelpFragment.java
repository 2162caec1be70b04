/*
 * Shows the payment help page. It sets up a titled navigation bar whose return button closes the
 * page. It also shows a hotline text view that displays the number HotlineHelper picks and opens
 * the dialer through it when tapped.
 */
package cn.m4399.operate.recharge.help;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.Navigation;

/**
 * Help on payments: what to do when an order is not confirmed, and the hotline.
 */
public class HelpFragment extends OperateFragment {
    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_pay_help_fragment");
    }

    @Override
    protected void initView() {
        new Navigation(rootView).setTitle(ResUtils.stringId("m4399_pay_help_title"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
        TextView hotline = (TextView) findView(ResUtils.id("m4399_pay_help_hotline"));
        // The number is read once, when the view is built, so it reflects the channel of the order
        // current at that moment and does not follow later order changes.
        hotline.setText(HotlineHelper.getHotline());
        hotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotlineHelper.contact(getActivity());
            }
        });
    }
}
