/*
 * Sits between the share page and ShareModel. Sharing and picture download are handed back to the
 * view, while saving and caching the picture go to ShareModel's static helpers. A successful
 * download first refreshes the picture grids, then sets their click listeners with the entity's
 * internal and external picture lists.
 */
package cn.m4399.operate.share;

import android.content.Context;
import android.graphics.Bitmap;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

/**
 * The share page's logic: sharing to a channel, and the share picture (fetched, kept, saved).
 */
class SharePresenter {
    private final ShareView view;

    SharePresenter(ShareView view) {
        this.view = view;
    }

    void share(String channel, ShareModel.ShareEntity entity) {
        view.shareToChannel(channel, entity);
    }

    /**
     * Fetches the picture; once it is there the grids offer the picture channels.
     */
    void preparePicture(final ShareView view, final ShareModel.ShareEntity entity) {
        view.downloadPicture(entity, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // On failure nothing changes, so the picture channels are neither refreshed nor
                // wired for clicks.
                if (result.success()) {
                    view.updatePicAdapters(entity);
                    view.setItemClickListeners(entity, entity.picsInternal, entity.picsExternal);
                }
            }
        });
    }

    /**
     * Same as preparePicture, using the view given at construction.
     */
    void makePicture(ShareModel.ShareEntity entity) {
        preparePicture(view, entity);
    }

    void savePicture(Context context, Bitmap bitmap, final ShareModel.ShareEntity entity) {
        ShareModel.savePictureToGallery(context, bitmap, entity.url, new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // The toast text comes from the entity: its success text or its failure text.
                view.showToast(result.success() ? entity.saveSuccess : entity.saveFail);
            }
        });
    }

    void cachePicture(String url, Bitmap bitmap) {
        ShareModel.savePicture(url, bitmap);
    }
}
