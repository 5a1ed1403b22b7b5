// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images (http/https URL, file:// URI or local path) off the main thread and shows them in a
 * view. Call display() on the main thread. A view shows only the result of its latest display().
 */
public class BitmapUtils {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "BitmapUtils-load");
                t.setDaemon(true);
                return t;
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Resources resources;
    private final int maxSide;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();
    /**
     * This in-memory cache is the only one: at most an eighth of the heap and 32 MB, but at least
     * 1 MB. Every new BitmapUtils starts with it empty, whereas xUtils's BitmapUtils also keeps a
     * disk cache.
     */
    private final LruCache<String, Bitmap> cache;
    /** Latest request token of each view; main thread only. */
    private final Map<View, Object> latest = new WeakHashMap<>();
    /** Loads held back while paused; main thread only. */
    private final List<Runnable> held = new ArrayList<>();
    private boolean paused;

    public BitmapUtils(Context context) {
        resources = context != null ? context.getResources() : null;
        DisplayMetrics dm = resources != null ? resources.getDisplayMetrics() : null;
        int side = dm != null ? Math.max(dm.widthPixels, dm.heightPixels) : 0;
        maxSide = side > 0 ? side : 2048;
        int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
        cache = new LruCache<String, Bitmap>(Math.max(size, 1024 * 1024)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }
        };
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (container == null) return;
        Object token = new Object();
        latest.put(container, token);
        String key = uri == null || uri.isEmpty() ? null : cacheKey(uri);
        if (key == null) {
            // A null or empty uri fails on a later main-thread turn and passes null as the
            // drawable. xUtils instead calls onLoadFailed at once inside display(), with the
            // config's load-failed drawable.
            mainHandler.post(() -> {
                if (latest.get(container) != token) return;
                latest.remove(container);
                if (callBack != null) callBack.onLoadFailed(container, uri, null);
            });
            return;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            latest.remove(container);
            show(container, uri, cached, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        Runnable job = () -> load(container, uri, key, token, callBack);
        if (paused) held.add(job);
        else EXECUTOR.execute(job);
    }

    /** Holds back loads started from now on until resumeTasks(); loads under way go on. */
    public void pauseTasks() {
        // Loads already handed to the pool go on here, whereas xUtils makes its started load tasks
        // wait on a lock until resumeTasks().
        paused = true;
    }

    public void resumeTasks() {
        paused = false;
        for (Runnable job : held) EXECUTOR.execute(job);
        held.clear();
    }

    /** Background part: fetch, decode, cache, then hand the result to the main thread. */
    private <T extends View> void load(T container, String uri, String key, Object token,
                                       BitmapLoadCallBack<T> callBack) {
        try {
            byte[] data;
            if (isHttp(uri)) {
                data = fetch(container, uri, token, callBack);
            } else {
                try (InputStream in = new FileInputStream(localFile(uri))) {
                    data = readAll(in, -1, null);
                }
            }
            Bitmap bitmap = decode(data);
            if (bitmap == null) throw new IOException("cannot decode image " + uri);
            cache.put(key, bitmap);
            mainHandler.post(() -> {
                if (latest.get(container) != token) return;
                latest.remove(container);
                show(container, uri, bitmap, callBack, BitmapLoadFrom.URI);
            });
        } catch (Throwable e) {
            mainHandler.post(() -> {
                if (latest.get(container) != token) return;
                latest.remove(container);
                if (callBack != null) callBack.onLoadFailed(container, uri, null);
            });
        }
    }

    private <T extends View> byte[] fetch(T container, String uri, Object token, BitmapLoadCallBack<T> callBack)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + uri);
            long total = conn.getContentLengthLong();
            ProgressSink sink = callBack == null ? null : current -> mainHandler.post(() -> {
                if (latest.get(container) == token) callBack.onLoading(container, uri, config, total, current);
            });
            try (InputStream in = conn.getInputStream()) {
                return readAll(in, total, sink);
            }
        } finally {
            conn.disconnect();
        }
    }

    private interface ProgressSink {
        void report(long current);
    }

    private static byte[] readAll(InputStream in, long total, ProgressSink sink) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 && total < 64 << 20 ? (int) total : 16384);
        byte[] buf = new byte[8192];
        long current = 0;
        long last = SystemClock.uptimeMillis();
        if (sink != null) sink.report(0);
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            long now = SystemClock.uptimeMillis();
            if (sink != null && now - last >= 200) {
                sink.report(current);
                last = now;
            }
        }
        if (sink != null) sink.report(current);
        return out.toByteArray();
    }

    /** Decodes, halving the size while the longer side stays at least the screen's longer side. */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (sample * 2) >= maxSide) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack,
                                       BitmapLoadFrom from) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(resources, bitmap));
        }
    }

    private static boolean isHttp(String uri) {
        String lower = uri.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static File localFile(String uri) {
        return new File(uri.regionMatches(true, 0, "file://", 0, 7) ? uri.substring(7) : uri);
    }

    /** URLs are keyed as they are; local files also by their date and size, so a changed file reloads. */
    private static String cacheKey(String uri) {
        if (isHttp(uri)) return uri;
        File f = localFile(uri);
        return uri + "#" + f.lastModified() + ":" + f.length();
    }
}
