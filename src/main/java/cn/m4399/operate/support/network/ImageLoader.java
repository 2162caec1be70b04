/*
 * into hands fetch to the shared executor and then posts the outcome to the main looper. A null
 * bitmap goes to onError with AlResult.BAD and leaves the view unchanged. A bitmap is wrapped in a
 * BitmapDrawable built from the app resources, run through the transformers in order, and set on
 * the view. The builder fields are read when the task runs, so set them before calling into.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

/**
 * Loads a picture from a URL off the main thread (trying again up to the given count), passes it
 * through the transformers on the main thread and shows the result in an image view.
 */
public class ImageLoader {
    /**
     * Counts the extra attempts: fetch tries retries + 1 times, so 2 allows up to 3 requests. A
     * negative value makes no request and ends in onError.
     */
    private final int retries;
    private String url;
    /**
     * With the default empty array, the loaded bitmap is shown as it is.
     */
    private Transformer[] transformers = new Transformer[0];
    private Callback<Void> onError;

    /**
     * Makes the drawable that the view shows from the loaded picture.
     */
    public interface Transformer {
        Drawable transform(BitmapDrawable original);
    }

    private ImageLoader(int retries) {
        this.retries = retries;
    }

    public static ImageLoader create(int retries) {
        return new ImageLoader(retries);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader transformers(Transformer[] transformers) {
        this.transformers = transformers;
        return this;
    }

    public ImageLoader onError(Callback<Void> onError) {
        this.onError = onError;
        return this;
    }

    public void into(final ImageView view) {
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (onError != null) {
                                onError.onResult(new AlResult<Void>(AlResult.BAD));
                            }
                            return;
                        }
                        Drawable drawable = new BitmapDrawable(ResUtils.getResources(), bitmap);
                        // Each transformer receives the previous one's output. The chain stops at
                        // the first result that is not a BitmapDrawable, since the next
                        // transformer could not take it, and that result is the one shown.
                        for (Transformer t : transformers) {
                            if (!(drawable instanceof BitmapDrawable)) {
                                break;
                            }
                            drawable = t.transform((BitmapDrawable) drawable);
                        }
                        view.setImageDrawable(drawable);
                    }
                });
            }
        });
    }

    private Bitmap fetch() {
        for (int i = 0; i <= retries; i++) {
            HttpURLConnection conn = null;
            try {
                // Goes through HttpClient.target, so the server property redirects images too.
                conn = (HttpURLConnection) new URL(HttpClient.target(url)).openConnection();
                // A non-200 status or a body that does not decode counts as a failed attempt, and
                // the loop tries again at once with no delay.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            return bitmap;
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (IOException e) {
                // The failure is logged and the loop moves on to the next attempt.
                Logger.warn("Load image %s failed: %s", url, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
