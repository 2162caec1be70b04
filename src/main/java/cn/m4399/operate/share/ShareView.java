/*
 * Lists what the presenter calls on the share page: showing a toast, downloading the share picture
 * with a callback, refreshing the picture grids, wiring item clicks for the internal and external
 * lists, and sharing the entity to a named channel.
 */
package cn.m4399.operate.share;

import cn.m4399.operate.support.Callback;

import java.util.ArrayList;

/**
 * What the share presenter asks of the share page.
 */
interface ShareView {
    void showToast(String text);

    void setItemClickListeners(ShareModel.ShareEntity entity, ArrayList<ShareModel.ItemEntity> internalItems,
            ArrayList<ShareModel.ItemEntity> externalItems);

    void downloadPicture(ShareModel.ShareEntity entity, Callback<Void> callback);

    void updatePicAdapters(ShareModel.ShareEntity entity);

    void shareToChannel(String channel, ShareModel.ShareEntity entity);
}
