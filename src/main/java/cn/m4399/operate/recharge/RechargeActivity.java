package cn.m4399.operate.recharge;

import cn.m4399.operate.component.OperateActivity;

/**
 * Hosts the pay pages of an order; the game hears how the order went when it finishes.
 */
public class RechargeActivity extends OperateActivity {
    /**
     * The game is told after super.finish(). RechargeManager.finish() clears its listener, so a
     * second finish() tells the game nothing.
     */
    @Override
    public void finish() {
        super.finish();
        RechargeManager.getInstance().finish();
    }
}
