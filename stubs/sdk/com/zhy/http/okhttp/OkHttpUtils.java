// Part of a small replacement of the okhttputils library (no registry serves it), written from this
// app's callers, over okhttp3.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

/** Holds the app's one OkHttpClient. */
public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;
    /**
     * Nothing here reads the client back, unlike okhttputils, which also offers getOkHttpClient
     * and the get and post request builders.
     */
    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /** The first call's client is kept; later calls return the same instance. */
    public static OkHttpUtils getInstance(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return mInstance;
    }
}
