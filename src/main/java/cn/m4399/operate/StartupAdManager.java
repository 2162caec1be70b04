/*
 * Fetches startup ads from a server, keeps only GIF and PNG entries with a local image reference,
 * and shows the first one in a dialog before letting the caller continue. fetchAds replaces the
 * static list and caches its images, and showAd reads that same list. An ad can therefore appear
 * only after a fetch has completed, and showAd marks each item so it is shown at most once.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupAdManager {

    static final String EXT_GIF = "gif";
    static final String EXT_PNG = "png";

    private static final String startupAdUrl = "https://api.example/openapiv2/startupAd-index.html";
    static final ImageCache imageCache = new ImageCache();
    /**
     * Starts empty, so showAd falls straight through to next.run() until a fetch succeeds.
     */
    static List<AdResponse.AdItem> adList = new ArrayList<>();

    /**
     * fetchAds passes the static list itself, so a removal shrinks the list being iterated. For
     * [a.gif, b.jpg, c.png], a is saved as "0_shaped.gif", b is removed, and c slides to index 1
     * and keeps its URL as its path, leaving two items. A GIF after a removed item takes the freed
     * index in its file name.
     */
    private static void cacheAds(List<AdResponse.AdItem> adList) {
        for (int i = 0; i < adList.size(); i++) {
            String url = adList.get(i).imageUrl;
            if (url.endsWith(EXT_GIF)) {
                // GIFs go under special_shaped in the app's external files directory, named by
                // position.
                String path = AppConfig.getContext().getExternalFilesDir(null).getAbsolutePath();
                String imagePath = PathUtils.join(PathUtils.join(path,
                        new String[]{"special_shaped"}), new String[]{i + "_shaped." + EXT_GIF});
                imageCache.cacheGif(imagePath, url);
                StartupAdManager.adList.get(i).setLocalPath(imagePath);
            } else if (url.endsWith(EXT_PNG)) {
                // PNGs are cached by URL, and the URL itself becomes localPath.
                imageCache.cachePng(url);
                StartupAdManager.adList.get(i).setLocalPath(url);
            } else {
                // Any other ending, including an empty image field, drops the item.
                StartupAdManager.adList.remove(i);
                // The next item moved to this index
                i--;
            }
        }
    }

    public static void fetchAds() {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkSession.getInstance().getDeviceInfo());
        params.put("state", SdkSession.getInstance().getUser().state);
        HttpClient.getInstance().get(startupAdUrl).params(params)
                .request(AdResponse.class, new Callback<AdResponse>() {
                    @Override
                    public void onResult(AlResult<AdResponse> result) {
                        // Only a success with code 200 replaces the list; a failure keeps the
                        // previous ads.
                        if (result.success() && result.code() == 200) {
                            adList = result.data().items;
                            cacheAds(adList);
                        }
                    }
                });
    }

    /**
     * @param next what the caller does once the ad is closed, or at once when there is none
     */
    public static void showAd(Activity activity, final Runnable next) {
        // Only the first item is considered, once it has a local path and has not been shown. It
        // is marked before the dialog opens, so the same list never shows it twice.
        if (adList.size() > 0 && !TextUtils.isEmpty(adList.get(0).localPath) && !adList.get(0).shown) {
            adList.get(0).shown = true;
            StartupAdDialog dialog = new StartupAdDialog(activity, "about:blank",
                    2,
                    new AbsDialog.Builder()
                            .setLayoutId(ResUtils.getLayoutId("m4399_ope_special_shaped_dialog"))
                            .setThemeId(ResUtils.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent")));
            // next runs only when the dialog is dismissed; in both branches the float ball is
            // hidden first.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SdkSession.getInstance().floatBallManager.hide();
                    next.run();
                }
            });
            dialog.show();
        } else {
            SdkSession.getInstance().floatBallManager.hide();
            next.run();
        }
    }

    static class AdResponse implements JsonResponse {

        List<AdItem> items = new ArrayList<>();

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // Any non-null JSON with code 200 counts as success.
            return 200 == code && null != json;
        }

        @Override
        public void parse(JSONObject json) {
            // A missing "result" array or non-object entries give fewer or no items; missing
            // fields become empty strings through optString.
            JSONArray array = json.optJSONArray("result");
            for (int i = 0; null != array && i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (null != obj) {
                    AdItem ad = new AdItem(obj.optString("id"), obj.optString("activity_id"),
                            obj.optString("image"), obj.optString("url"), obj.optString("title"));
                    items.add(ad);
                }
            }
        }

        static class AdItem {

            String id;
            String activityId;
            String imageUrl;
            String url;
            String title;

            /**
             * Null until cacheAds sets it; showAd treats an empty value as not ready.
             */
            String localPath;
            boolean shown;

            AdItem(String id, String activityId, String imageUrl, String url, String title) {
                this.id = id;
                this.activityId = activityId;
                this.imageUrl = imageUrl;
                this.url = url;
                this.title = title;
            }

            void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

        }

    }
}
