/*
 * Binds one share channel cell for the grids' ShareChannelAdapter: bindViews looks up the icon and
 * title views, and bindData fills them from an ItemEntity's icon resource and name.
 */
package cn.m4399.operate.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ItemHolder;
import cn.m4399.operate.support.ResUtils;

class ShareItemHolder extends ItemHolder<ShareModel.ItemEntity> {
    private ImageView iconView;
    private TextView titleView;

    @Override
    protected void bindViews(View root) {
        iconView = root.findViewById(ResUtils.viewId("m4399_ope_share_item_iv"));
        titleView = root.findViewById(ResUtils.viewId("m4399_ope_share_item_tv"));
    }

    @Override
    protected void bindData(int position, ShareModel.ItemEntity entity) {
        iconView.setImageResource(entity.icon);
        titleView.setText(entity.name);
    }
}
