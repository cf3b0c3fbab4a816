/*
 * Stand-in for xUtils 2 (not served here): com.lidroid.xutils.BitmapUtils, written from the app's calls.
 * display() shows the loading image at once, then on a background thread reads the image's bytes from
 * the disk cache (a file in diskCachePath named after the URL) or fetches them by HTTP GET (and writes
 * the cache file), decodes them with the configured Bitmap.Config and sets the bitmap on the main
 * looper; on any error the failed image is shown instead.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String diskCachePath;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context, String diskCachePath) {
        // context is ignored and there is no memory cache, so every display reads the disk or
        // network again; the library looks in its memory cache first.
        this.diskCachePath = diskCachePath;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public void display(final ImageView view, final String url) {
        if (view == null) {
            return;
        }
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        if (url == null || url.length() == 0) {
            showFailed(view);
            return;
        }
        final Bitmap.Config config = bitmapConfig;
        final boolean useCache = diskCacheEnabled && diskCachePath != null;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = load(url, useCache);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = config;
                    // Decodes at full size; the library samples the image down to a maximum size.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                // Nothing ties the view to its latest url, so in a recycled list row an older load
                // may land after a newer one; the library cancels the view's earlier load.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            showFailed(view);
                        }
                    }
                });
            }
        });
    }

    private void showFailed(ImageView view) {
        if (loadFailedImage != 0) {
            view.setImageResource(loadFailedImage);
        }
    }

    private byte[] load(String url, boolean useCache) throws Exception {
        File cacheFile = useCache ? new File(diskCachePath, cacheName(url)) : null;
        if (cacheFile != null && cacheFile.isFile() && cacheFile.length() > 0) {
            InputStream in = new FileInputStream(cacheFile);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] bytes;
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                bytes = readAll(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (cacheFile != null) {
            try {
                File dir = cacheFile.getParentFile();
                if (dir != null && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                // Cache files are written whole, with no size limit or eviction, unlike the
                // library's capped disk cache.
                FileOutputStream out = new FileOutputStream(cacheFile);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // no cache this time; the image is still shown
            }
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static String cacheName(String url) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
