// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.http;

/** Outcome of a successful request: the result (for a download, the written File) and the status. */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final String reasonPhrase;

    public ResponseInfo(T result, int statusCode, String reasonPhrase) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }
}
