// Part of a small replacement of the okhttputils library (no registry serves it), written from this
// app's callers, over okhttp3.
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Only add and get are declared here, while the okhttputils CookieStore also declares getCookies,
 * remove and removeAll.
 */
public interface CookieStore {
    void add(HttpUrl url, List<Cookie> cookies);

    List<Cookie> get(HttpUrl url);
}
