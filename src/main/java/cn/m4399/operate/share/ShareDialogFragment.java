/*
 * Shows a share sheet in portrait with two grids of channels, one internal and one external, built
 * from a ShareModel.ShareEntity passed in the fragment arguments under shareEntityKey. Clicks go
 * to a SharePresenter, which calls back through the ShareView methods here: downloadPicture
 * fetches the share image with a progress dialog and a timeout, updatePicAdapters switches the
 * grids to picture channels, and shareToChannel launches the game center share activity. picLoaded
 * and shareBitmap are set when the image loads; picLoaded decides whether the intent carries an
 * image file, and shareBitmap is what the save action writes. The share activity's return closes
 * the sheet, and destruction restores the configured orientation.
 */
package cn.m4399.operate.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.GameBoxDialog;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.TimeMachine;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.AllowSameURLNetworkImageView;
import cn.m4399.operate.support.network.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ShareDialogFragment extends AbsFragment implements ShareView {
    /**
     * Bundle key under which the caller stores a serializable ShareEntity; setupViews dereferences
     * shareEntity without a null check, so the argument must be present.
     */
    static String shareEntityKey = "key_share_entity";

    /**
     * Set true only inside the image transformer, and false on an empty URL or a load error;
     * buildShareIntent reads it to choose between image and game content.
     */
    private boolean picLoaded;
    private ShareModel.ShareEntity shareEntity;
    private GridView internalGrid;
    private GridView externalGrid;
    private ShareChannelAdapter internalAdapter;
    private ShareChannelAdapter externalAdapter;
    private SharePresenter presenter;
    /**
     * Unrounded bitmap from the last successful download, handed to the save action; it is null
     * until a download succeeds.
     */
    private Bitmap shareBitmap;
    /**
     * The timeout timer and its task exist only between startTimeout and cleanUp, which stops and
     * clears both.
     */
    private TimeMachine timer;
    private TimeMachine.Task timeoutTask;

    /**
     * True when at least one picture list has items and both detail lists are empty. For example,
     * picsExternal with 2 items and no details gives true, so the image is fetched without waiting
     * for a click.
     */
    private boolean hasOnlyPics() {
        return (shareEntity.picsInternal.size() > 0 || shareEntity.picsExternal.size() > 0)
                && shareEntity.detailsInternal.size() <= 0 && shareEntity.detailsExternal.size() <= 0;
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_share_layout");
    }

    @Override
    protected boolean parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Stays null when there are no arguments or the key is missing.
            shareEntity = (ShareModel.ShareEntity) args.getSerializable(shareEntityKey);
        }
        return super.parseArguments();
    }

    @Override
    protected void setupViews() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Disables the open animation, paints the dialog background on the host window and
            // locks portrait; onDestroy undoes the orientation lock.
            activity.overridePendingTransition(0, 0);
            activity.getWindow()
                    .setBackgroundDrawableResource(ResUtils.drawableId("m4399_ope_share_dialog_bg"));
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        presenter = new SharePresenter(this);
        TextView title = (TextView) findView(ResUtils.viewId("m4399_ope_id_tv_share_title"));
        title.setText(shareEntity.title);

        // Fill adapter to gridview.
        internalGrid = (GridView) findView(ResUtils.viewId("m4399_ope_id_gv_share_internal"));
        // Each grid shows its detail list when that list has items, otherwise its picture list.
        // setItemClickListeners below receives the same choice, so a clicked position indexes the
        // item drawn at that spot.
        internalAdapter = new ShareChannelAdapter(internalGrid,
                shareEntity.detailsInternal.size() > 0 ? shareEntity.detailsInternal
                        : shareEntity.picsInternal, ShareItemHolder.class,
                ResUtils.layoutId("m4399_ope_share_channel_item"));
        internalGrid.setAdapter(internalAdapter);
        externalGrid = (GridView) findView(ResUtils.viewId("m4399_ope_id_gv_share_external"));
        externalAdapter = new ShareChannelAdapter(externalGrid,
                shareEntity.detailsExternal.size() > 0 ? shareEntity.detailsExternal
                        : shareEntity.picsExternal, ShareItemHolder.class,
                ResUtils.layoutId("m4399_ope_share_channel_item"));
        externalGrid.setAdapter(externalAdapter);

        updateLineVisibility(shareEntity.picsInternal, shareEntity.picsExternal,
                shareEntity.detailsInternal, shareEntity.detailsExternal);

        // Bind action
        TextView cancel = (TextView) findView(ResUtils.viewId("m4399_ope_id_tv_share_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Bind item event.
        setItemClickListeners(shareEntity,
                shareEntity.detailsInternal.size() > 0 ? shareEntity.detailsInternal
                        : shareEntity.picsInternal,
                shareEntity.detailsExternal.size() > 0 ? shareEntity.detailsExternal
                        : shareEntity.picsExternal);

        // Load the picture right away when only picture channels exist.
        cancel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // hasOnlyPics is evaluated when the runnable fires, 300 ms after setup, not at
                // setup time.
                if (hasOnlyPics()) {
                    presenter.preparePicture(ShareDialogFragment.this, shareEntity);
                }
            }
        }, 300);
    }

    @Override
    public void finishTransition() {
        super.finishTransition();

        if (getActivity() != null) {
            // Suppresses the close animation as well, matching the zero transition used on open.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void showToast(String text) {
        ActivityUtils.showToast(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the share activity closes the sheet, whatever the request or result
        // code.
        close();
    }

    @Override
    public void onDestroy() {
        // Restore initial screen orientation.
        if (NetworkUtils.isActivityAlive(getActivity())) {
            // The orientation comes from the SDK config rather than a saved value, and it is
            // applied only while the activity is still alive.
            getActivity().setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        }

        super.onDestroy();
    }

    @Override
    public void setItemClickListeners(final ShareModel.ShareEntity entity,
            final ArrayList<ShareModel.ItemEntity> internalItems,
            final ArrayList<ShareModel.ItemEntity> externalItems) {
        // Internal channels always go straight to presenter.share with the item's func.
        internalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Let presenter to handle all logic when user clicks.
                presenter.share(internalItems.get(position).func, entity);
            }
        });
        externalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Let presenter to handle all logic when user clicks.
                String cmd = externalItems.get(position).func;
                // 'make' and 'save' are actions rather than channels; 'save' passes shareBitmap,
                // which is null until a download succeeds.
                if (cmd.equals("make")) {
                    presenter.makePicture(entity);
                } else if (cmd.equals("save")) {
                    presenter.savePicture(getContext(), shareBitmap, entity);
                } else {
                    presenter.share(cmd, entity);
                }
            }
        });
    }

    @Override
    public void downloadPicture(final ShareModel.ShareEntity entity, final Callback<Void> callback) {
        // A null or empty URL fails at once: no progress dialog or timer is created, and the
        // callback gets BAD.
        if (TextUtils.isEmpty(entity.url)) {
            ActivityUtils.showToast(ResUtils.stringId("m4399_ope_share_pic_down_error"));
            picLoaded = false;
            callback.onResult(AlResult.BAD);
            return;
        }
        final AllowSameURLNetworkImageView iv = (AllowSameURLNetworkImageView) findView(
                ResUtils.viewId("m4399_ope_id_niv"));
        final Dialog progressDialog = ProgressDialog.show(getActivity(),
                ResUtils.stringId("m4399_ope_share_pic_progress"));
        // The timeout is armed before the load starts. A load that never reports back therefore
        // still ends with BAD once the task's duration passes.
        startTimeout(progressDialog, iv, callback);
        ImageLoader.create(3).load(entity.url)
                .transformers(new ImageLoader.Transformer[]{
                        new ImageLoader.Transformer() {
                            @Override
                            public Drawable transform(BitmapDrawable original) {
                                // Keeps the unrounded bitmap for saving and caching; only the
                                // displayed drawable gets rounded corners.
                                shareBitmap = original.getBitmap();
                                // The radius scales with display density; at density 3.0 the 8dp
                                // corner becomes 24 px.
                                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(
                                        ResUtils.getResources(), shareBitmap);
                                // Corner radius is 8dp.
                                rounded.setCornerRadius(
                                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                                                ResUtils.getResources().getDisplayMetrics()));
                                rounded.setAntiAlias(true);
                                rounded.setDither(true);
                                // Cache picture file.
                                presenter.cachePicture(entity.url, shareBitmap);

                                // Set before the callback, so the presenter already sees the image
                                // as loaded when it reacts to OK.
                                picLoaded = true;

                                callback.onResult(AlResult.OK);

                                // Dismisses the progress dialog and stops the timeout, so the
                                // timer cannot later report BAD for this load.
                                cleanUp(progressDialog, iv);

                                // Hide placeholder.
                                findView(ResUtils.viewId("m4399_ope_id_ll_placeholder")).setVisibility(
                                        View.GONE);
                                // The rounded drawable returned here is what the image view
                                // displays.
                                return rounded;
                            }
                        }
                }).onError(new Callback<Void>() {
          @Override
          public void onResult(AlResult<Void> data) {
            ActivityUtils.showToast(ResUtils.stringId("m4399_ope_share_pic_down_error"));
            // Same failure result as an empty URL, and it also dismisses the dialog and stops the
            // timer.
            picLoaded = false;
            callback.onResult(AlResult.BAD);

            cleanUp(progressDialog, iv);
          }
        }).into(iv);
    }

    @Override
    public void updatePicAdapters(ShareModel.ShareEntity entity) {
        // Replaces both adapters with the picture lists even when they are empty. Click listeners
        // are not rebound here, so positions still index the lists last passed to
        // setItemClickListeners.
        internalAdapter = new ShareChannelAdapter(internalGrid, entity.picsInternal, ShareItemHolder.class,
                ResUtils.layoutId("m4399_ope_share_channel_item"));
        externalAdapter = new ShareChannelAdapter(externalGrid, entity.picsExternal, ShareItemHolder.class,
                ResUtils.layoutId("m4399_ope_share_channel_item"));
        internalGrid.setAdapter(internalAdapter);
        externalGrid.setAdapter(externalAdapter);

        // Only the internal divider is refreshed here; the external one keeps the visibility set
        // in setupViews.
        findView(ResUtils.viewId("m4399_ope_id_share_internal_line")).setVisibility(
                entity.picsInternal.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void shareToChannel(final String channel, final ShareModel.ShareEntity entity) {
        // Game box is required to share.
        if (!NetworkUtils.isGameBoxInstalled()) {
            GameBoxDialog.show(getActivity(), ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_down_msg_ask")),
                    false);
            return;
        }

        // Make intent to launch game box.
        Intent intent = buildShareIntent(channel, entity.config);

        // The intent must also resolve to an activity; when the game box is installed but cannot
        // handle the share action, the second dialog variant is shown.
        if (!NetworkUtils.isIntentAvailable(intent)) {
            GameBoxDialog.show(getActivity(), ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_update")), true);
            return;
        }

        // Skip if channel is not installed.
        switch (channel) {
            // Only the two QQ targets and the two WeChat targets need a chat app, and the toast
            // text comes from the server's share block. Any other channel falls through to the
            // default case.
            case "qq":
            case "qzone":
                if (!NetworkUtils.isQQInstalled()) {
                    // Need QQ to share.
                    ActivityUtils.showToast(entity.notQQ);
                    return;
                }
                break;
            case "wxhy":
            case "wxpyq":
                if (!NetworkUtils.isWeChatInstalled()) {
                    // Need WeChat to share.
                    ActivityUtils.showToast(entity.notWeChat);
                    return;
                }
                break;
            default:
                break;
        }

        // Stop if the activity is no longer available.
        if (!NetworkUtils.isActivityAlive(getActivity())) {
            return;
        }

        // Request code 0 is not checked later; onActivityResult closes the sheet for any request.
        startActivityForResult(intent, 0);
    }

    /**
     * Builds an explicit intent for the game center package with the share action. Its extras
     * carry the content type, the channel, the share config, an optional image URI and the
     * session's user credentials.
     */
    private Intent buildShareIntent(String channel, String config) {
        Intent intent = new Intent("com.m4399.gamecenter.action.SHARE");
        intent.setPackage("com.m4399.gamecenter");
        // picLoaded picks 'image' or 'game', so calling this before a download finishes sends a
        // game share.
        intent.putExtra("content_type", picLoaded ? "image" : "game");
        intent.putExtra("to_channel", channel);

        if (picLoaded && !TextUtils.isEmpty(shareEntity.url)
                && getActivity() != null) {
            // The file name is the text after the last slash, with '.jpg' added when no image
            // extension is present. For example, a URL ending '/p/abc.png' gives 'abc.png' and one
            // ending '/p/abc' gives 'abc.jpg'. ShareModel names its files by the same rule, so the
            // path points at the cached copy.
            String fileName = shareEntity.url.substring(shareEntity.url.lastIndexOf("/")).replace("/", "");
            if (!shareEntity.url.endsWith(".jpg") && !shareEntity.url.endsWith(".jpeg") && !shareEntity.url.endsWith(".png")) {
                fileName += ".jpg";
            }
            String path = AppConfig.getInstance().getStorageDir() + File.separator + "pictures" + File.separator + fileName;
            intent.putExtra("image_uri", getFileUri(getActivity(), new File(path)).toString());
        } else {
            intent.putExtra("shareData", config);
        }
        // Share data config.
        intent.putExtra("shareData", config);

        // User info.
        SdkSession session = SdkSession.getInstance();
        // The user, the login result and its config must be non-null here, because each is
        // dereferenced directly.
        intent.putExtra("uid", session.getUser().uid);
        intent.putExtra("client_id", session.getLoginResult().config.clientId);
        intent.putExtra("access_token", session.getUser().accessToken);
        intent.putExtra("device_id", SdkSession.getInstance().getDeviceIdentifier());
        return intent;
    }

    /**
     * The authority is the host package name plus '.operate.FileProvider'. It must match a
     * FileProvider declared by the app with a path covering the pictures directory, or
     * getUriForFile throws. Read access is then granted to the game center package.
     */
    private Uri getFileUri(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName()
                + ".operate.FileProvider", file);
        context.grantUriPermission("com.m4399.gamecenter", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * A group's divider is shown when either its picture list or its detail list has items.
     */
    private void updateLineVisibility(ArrayList<ShareModel.ItemEntity> picsInternal,
            ArrayList<ShareModel.ItemEntity> picsExternal,
            ArrayList<ShareModel.ItemEntity> detailsInternal,
            ArrayList<ShareModel.ItemEntity> detailsExternal) {
        findView(ResUtils.viewId("m4399_ope_id_share_internal_line")).setVisibility(
                picsInternal.size() > 0 || detailsInternal.size() > 0 ? View.VISIBLE : View.GONE);
        findView(ResUtils.viewId("m4399_ope_id_share_external_line")).setVisibility(
                picsExternal.size() > 0 || detailsExternal.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a timer with an interval of intervalSec 1 and a task constructed with 10. Once the
     * elapsed time reaches the task's duration, the task shows a toast, cleans up and reports BAD.
     */
    private void startTimeout(final Dialog dialog, final AllowSameURLNetworkImageView iv,
            final Callback<Void> callback) {
        int intervalSec = 1;
        timer = new TimeMachine(intervalSec);
        timeoutTask = new TimeMachine.Task(10) {
            @Override
            public void onTick(boolean finished, long leftTime, long elapsedTime, long totalTime) {
                // This check runs on every tick; cleanUp stops the timer, so the failure is
                // reported once.
                if (elapsedTime >= duration) {
                    ActivityUtils.showToast(ResUtils.stringId("m4399_ope_share_pic_down_error"));

                    cleanUp(dialog, iv);

                    callback.onResult(AlResult.BAD);
                }
            }
        };
        timer.addTask(timeoutTask);
        timer.start();
    }

    /**
     * Can run more than once per load. The dialog is dismissed and the view reset on every call,
     * but the timer block runs only while timer and task are set, and it then clears both.
     */
    public void cleanUp(Dialog dialog, AllowSameURLNetworkImageView iv) {
        // Dismiss progress dialog.
        if (dialog != null) {
            dialog.dismiss();
        }

        iv.reset();

        if (timer != null && timeoutTask != null) {
            timer.stop();
            timer.removeTask(timeoutTask);
            timer = null;
            timeoutTask = null;
        }
    }
}
