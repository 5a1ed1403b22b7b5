// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.bitmap;

/** Display settings handed to load callbacks; this app configures none. */
public class BitmapDisplayConfig {
    /**
     * Holds no settings, unlike xUtils, whose config carries loading and failure drawables.
     */
    public BitmapDisplayConfig() {
    }
}
