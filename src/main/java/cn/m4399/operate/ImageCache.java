/*
 * Downloads images on the SDK executor so they are ready when shown: cacheGif writes the bytes to
 * a given file, cachePng keeps them in a map by URL that getPng reads. A failed fetch leaves
 * nothing behind, so callers find no file or a null entry.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Images fetched ahead of showing them: GIFs into files, PNGs in memory.
 */
public class ImageCache {
    /**
     * A concurrent map, since executor threads write it while callers read; entries are never
     * removed.
     */
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    public void cacheGif(final String path, final String url) {
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                byte[] data = fetch(url);
                if (data == null) {
                    return;
                }
                File file = new File(path);
                // The mkdirs result is not checked; if the folder cannot be made, opening the file
                // throws and the failure is logged.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    Logger.warn("Cache %s failed: %s", url, e);
                }
            }
        });
    }

    public void cachePng(final String url) {
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                byte[] data = fetch(url);
                if (data != null) {
                    pngs.put(url, data);
                }
            }
        });
    }

    /**
     * Null until the fetch for this URL has finished, or if it failed.
     */
    public byte[] getPng(String url) {
        return pngs.get(url);
    }

    /**
     * Reads the whole body into memory and returns null on any I/O failure.
     */
    private static byte[] fetch(String url) {
        try (InputStream in = new URL(HttpClient.target(url)).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.warn("Fetch %s failed: %s", url, e);
            return null;
        }
    }
}
