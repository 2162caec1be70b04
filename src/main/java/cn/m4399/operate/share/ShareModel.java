/*
 * Holds the share data layer: it requests a ShareEntity from the share endpoint with device info
 * and user state, and it caches, clears and exports the share picture. ShareEntity parses the
 * server's detail, pic, share and config blocks into four channel lists plus messages and the
 * picture URL. It is serializable, so it can travel in fragment arguments. Picture files live in a
 * pictures folder under the app storage directory, named from the URL's last path segment.
 */
package cn.m4399.operate.share;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.JsonResultParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ShareModel {
    private static final String shareUrl = "https://api.example/openapiv2/share.html";

    /**
     * The result arrives on the callback as a parsed ShareEntity; the user must already be set,
     * because its state is read directly.
     */
    static void requestShareEntity(Callback<ShareModel.ShareEntity> callback) {
        Map<String, String> args = new HashMap<>();
        args.put("device", SdkSession.getInstance().getDeviceInfo());
        args.put("state", SdkSession.getInstance().getUser().state);

        HttpClient.create().url(shareUrl)
                .params(args)
                .execute(ShareModel.ShareEntity.class, callback);
    }

    /**
     * Writes the bitmap as PNG at quality 100, and only when no file of that name exists, so a
     * second call for the same URL keeps the first file. Errors are caught and nothing is
     * returned, so the caller never learns the outcome.
     */
    static void savePicture(String url, Bitmap bitmap) {
        String fileName = url.substring(url.lastIndexOf("/")).replace("/", "");
        if (!url.endsWith(".jpg") && !url.endsWith(".jpeg") && !url.endsWith(".png")) {
            fileName += ".jpg";
        }
        String dir = AppConfig.getInstance().getStorageDir() + File.separator + "pictures";
        // Nothing is written when the folder cannot be created.
        if (FileUtils.makeDirs(dir)) {
            File file = new File(dir, fileName);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    //通过压缩来写入图片
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    //刷新写入
                    out.flush();
                    //关流
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes the whole pictures folder; later image shares and gallery saves then lack a cached
     * file until one is written again.
     */
    static void clearPictureCache() {
        String picPath = AppConfig.getInstance().getStorageDir() + File.separator + "pictures";
        FileUtils.delete(picPath);
    }

    /**
     * Reports BAD for a null bitmap, a missing cached file, or missing write permission on Android
     * 6.0 and later. Otherwise it inserts an empty image row into external media storage, writes
     * the bitmap there as PNG, and reports OK only if compress returns true.
     */
    static void savePictureToGallery(Context context, Bitmap shareBitmap, String url, Callback<Void> callback) {
        if (shareBitmap == null) {
            callback.onResult(AlResult.BAD);
            return;
        }
        String fileName = url.substring(url.lastIndexOf("/")).replace("/", "");
        if (!url.endsWith(".jpg") && !url.endsWith(".jpeg") && !url.endsWith(".png")) {
            fileName += ".jpg";
        }
        String dir = AppConfig.getInstance().getStorageDir() + File.separator + "pictures";
        File file = new File(dir, fileName);
        // The cached file only gates the export; its contents are never read, and the bitmap
        // passed in is what gets written.
        if (file.exists()) {
            if (!NetworkUtils.hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}) && Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                //未获得权限
                callback.onResult(AlResult.BAD);
            } else {
                Uri imageUrl = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                boolean saved = false;
                // try-with-resources closes the stream even when compress fails, and an
                // IOException leaves saved false.
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(imageUrl, "rw")) {
                    saved = shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                callback.onResult(saved ? AlResult.OK : AlResult.BAD);
            }
        } else {
            callback.onResult(AlResult.BAD);
        }
    }

    /**
     * The lists start empty, so callers can test their sizes without null checks; the string
     * fields stay null unless their block is present.
     */
    static class ShareEntity implements JsonResponse, Serializable {
        String notQQ;
        String notWeChat;
        String notGameBox;
        String notQZone;
        String title;
        String url;
        String config;
        String saveSuccess;
        String saveFail;
        String shareSuccess;
        ArrayList<ShareModel.ItemEntity> detailsInternal = new ArrayList<>();
        ArrayList<ShareModel.ItemEntity> detailsExternal = new ArrayList<>();
        ArrayList<ShareModel.ItemEntity> picsInternal = new ArrayList<>();
        ArrayList<ShareModel.ItemEntity> picsExternal = new ArrayList<>();

        @Override
        public boolean isSuccess(int transportCode, JSONObject data) {
            // Success needs 200 under 'code' and a 'result' data key, as checked by
            // JsonResultParser.
            return new JsonResultParser().expect(200, "code").dataKey("result").check(data);
        }

        @Override
        public void parse(JSONObject originData) {
            // Null data leaves every field at its default.
            if (originData == null) {
                return;
            }
            // Detail data;
            JSONObject detail = originData.optJSONObject("detail");
            if (detail != null) {
                JSONObject in = detail.optJSONObject("4399");
                if (in != null) {
                    // The order of the add calls sets the grid order, and add skips a missing key.
                    // For example, an 'other' block holding only 'qq' and 'wxhy' yields two items.
                    add(detailsInternal, in.optJSONObject("feed"));
                    add(detailsInternal, in.optJSONObject("group"));
                    add(detailsInternal, in.optJSONObject("pm"));
                }
                JSONObject external = detail.optJSONObject("other");
                if (external != null) {
                    // 'make' appears only in the detail lists and 'save' only in the picture
                    // lists; the fragment's external click handler treats both as actions.
                    add(detailsExternal, external.optJSONObject("make"));
                    add(detailsExternal, external.optJSONObject("qq"));
                    add(detailsExternal, external.optJSONObject("qzone"));
                    add(detailsExternal, external.optJSONObject("wxhy"));
                    add(detailsExternal, external.optJSONObject("wxpyq"));
                }
            }
            // Pic data
            JSONObject pic = originData.optJSONObject("pic");
            if (pic != null) {
                JSONObject in = pic.optJSONObject("4399");
                if (in != null) {
                    add(picsInternal, in.optJSONObject("feed"));
                    add(picsInternal, in.optJSONObject("group"));
                    add(picsInternal, in.optJSONObject("pm"));
                }
                JSONObject external = pic.optJSONObject("other");
                if (external != null) {
                    add(picsExternal, external.optJSONObject("save"));
                    add(picsExternal, external.optJSONObject("qq"));
                    add(picsExternal, external.optJSONObject("qzone"));
                    add(picsExternal, external.optJSONObject("wxhy"));
                    add(picsExternal, external.optJSONObject("wxpyq"));
                }
                // The URL is set only when the pic block exists; a missing key gives an empty
                // string, which downloadPicture treats as a failure.
                url = pic.optString("url");
            }
            // Share data
            JSONObject share = originData.optJSONObject("share");
            if (share != null) {
                title = share.optString("title");
                notGameBox = share.optString("not_gamebox");
                notQQ = share.optString("not_qq");
                notQZone = share.optString("not_qq_space");
                notWeChat = share.optString("not_weixin");

                saveSuccess = share.optString("save_success");
                saveFail = share.optString("save_fail");
                shareSuccess = share.optString("share_success");
            }
            // Config
            config = originData.optString("config");
        }

        private void add(ArrayList<ShareModel.ItemEntity> details, JSONObject json) {
            if (json == null) {
                return;
            }
            ShareModel.ItemEntity item = new ShareModel.ItemEntity();
            item.parse(json);
            details.add(item);
        }
    }

    /**
     * One channel entry: a display name, the func code used for dispatch, and a drawable id.
     */
    static class ItemEntity implements Serializable {
        String name;
        String func;
        int icon;

        void parse(JSONObject json) {
            this.name = json.optString("name");
            this.func = json.optString("func");
            // optString turns a missing func into an empty string, so the switch never sees null.
            // An unknown or empty func matches no case and leaves icon at 0.
            switch (func) {
                case "qq":
                    this.icon = ResUtils.drawableId("m4399_ope_share_qq_icon");
                    break;
                case "qzone":
                    this.icon = ResUtils.drawableId("m4399_ope_share_qzone_icon");
                    break;
                case "wxhy":
                    this.icon = ResUtils.drawableId("m4399_ope_share_wechat_icon");
                    break;
                case "wxpyq":
                    this.icon = ResUtils.drawableId("m4399_ope_share_wzone_icon");
                    break;
                case "pm":
                    this.icon = ResUtils.drawableId("m4399_ope_share_pm_icon");
                    break;
                case "feed":
                    this.icon = ResUtils.drawableId("m4399_ope_share_feed_icon");
                    break;
                case "group":
                    this.icon = ResUtils.drawableId("m4399_ope_share_group_icon");
                    break;
                case "make":
                    this.icon = ResUtils.drawableId("m4399_ope_share_generate_icon");
                    break;
                case "save":
                    this.icon = ResUtils.drawableId("m4399_ope_share_save_icon");
                    break;
            }
        }
    }
}
