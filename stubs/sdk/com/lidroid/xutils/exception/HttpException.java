// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.exception;

/** Failure of an HTTP request; the code is the HTTP status, or 0 when none was received. */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int exceptionCode;

    public HttpException(String message) {
        this(0, message);
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
