/*
 * Sends every request through one Volley queue, built lazily from the application context.
 * getString puts the params in the URL query, while postString sends them as a form body. Both
 * then go through add, which tags the request, turns caching off and queues it. The session id
 * stored by setCoolie lives on the singleton. Each AppStringRequest reads it when Volley asks for
 * headers at send time, so it uses whatever id is set at that moment. Results reach the caller
 * through NetResult.onSucceed or onFailure.
 */
package com.syvonex.wisdomforparents.model.net;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvonex.wisdomforparents.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley queue: GET with the params in the query, form POST, the session cookie
 * on every request once it is set, replies read as UTF-8 unless the server names a charset.
 */
public class VolleyManager {

    /**
     * Built on the first getInstance call; the method is synchronized so two threads can't create
     * two queues.
     */
    private static VolleyManager mInstance;
    public RequestQueue mRequestQueue;
    /**
     * Null until setCoolie is called, and while it is null no Cookie header is sent.
     */
    private String mSessionId;

    private VolleyManager() {
        mRequestQueue = Volley.newRequestQueue(BaseApplication.getContext());
    }

    public static synchronized VolleyManager getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyManager();
        }
        return mInstance;
    }

    /** Sends JSESSIONID=sessionId as a cookie on every later request. */
    public void setCoolie(String sessionId) {
        // Passing null stops the cookie from being sent on requests that go out afterwards.
        mSessionId = sessionId;
    }

    /**
     * Each entry becomes an encoded query parameter. For example, Constants.SERVER + "list" with
     * {page: "1"} is requested as that address plus "?page=1". Parameter order follows the map's
     * iteration order. A null map adds nothing, and no body params are sent.
     */
    public void getString(String url, Map<String, String> params, String tag, NetResult<String> result) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        add(new AppStringRequest(Request.Method.GET, builder.build().toString(), null, result), tag);
    }

    public void postString(String url, Map<String, String> params, String tag, NetResult<String> result) {
        // The params go to getParams. Volley reads it only for POST and PUT and turns it into a
        // form-encoded body.
        add(new AppStringRequest(Request.Method.POST, url, params, result), tag);
    }

    /**
     * The tag lets callers cancel matching requests through the public mRequestQueue.
     */
    private void add(Request<String> request, String tag) {
        request.setTag(tag);
        // With caching off, every call reaches the server, and no stored reply is returned
        // instead.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    private class AppStringRequest extends StringRequest {

        private final Map<String, String> mParams;

        /**
         * Both listeners forward straight to result, on the thread Volley delivers on, so result
         * must not be null.
         */
        AppStringRequest(int method, String url, Map<String, String> params, final NetResult<String> result) {
            super(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    result.onSucceed(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    result.onFailure(error);
                }
            });
            // Kept as given, not copied, so the map's contents when Volley builds the body are
            // what get sent.
            mParams = params;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Builds a fresh map on each call. A null value is sent as an empty field, so {dose:
            // null} posts "dose=" rather than failing in Volley's form encoder.
            Map<String, String> params = new HashMap<String, String>();
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            return params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Returns only the cookie header, or an empty map, in place of Volley's default
            // headers.
            Map<String, String> headers = new HashMap<String, String>();
            if (mSessionId != null) {
                headers.put("Cookie", "JSESSIONID=" + mSessionId);
            }
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Takes the charset from the reply's Content-Type and falls back to UTF-8 when none is
            // named. The one-argument parseCharset used by a stock StringRequest falls back to
            // ISO-8859-1 instead.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            try {
                // Caching is switched off in add, so this cache entry is not stored.
                return Response.success(new String(response.data, charset),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Reached only when the server names a charset the platform doesn't support; the
                // platform's default charset decodes the bytes then.
                return Response.success(new String(response.data),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }
}
