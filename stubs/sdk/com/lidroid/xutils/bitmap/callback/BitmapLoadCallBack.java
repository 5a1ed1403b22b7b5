// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/** Replaces the default "set the bitmap into the view"; all methods run on the main thread. */
public abstract class BitmapLoadCallBack<T extends View> {
    /** Download progress; total is -1 when the size is unknown. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    /** drawable is the configured failure image; this app configures none, so it is null. */
    public void onLoadFailed(T container, String uri, Drawable drawable) {
    }
}
