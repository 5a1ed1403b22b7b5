/*
 * In-memory LRU store that Volley's ImageLoader consults by URL before fetching and fills after a
 * download.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader, bounded to an eighth of the heap (sizes in KB).
 */
public class VolleyBitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache;

    public VolleyBitmapCache() {
        // For example, a 64 MB heap limit gives 65536 KB / 8 = 8192 KB of budget.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the budget; the floor of 1 keeps bitmaps under 1 KB
                // from counting as free.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mCache.put(url, bitmap);
        }
    }
}
