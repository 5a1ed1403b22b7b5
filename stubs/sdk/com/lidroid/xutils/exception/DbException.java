// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.exception;

/** Checked failure of a stored-record operation (thrown by the download manager's methods). */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;
    public DbException() {
    }

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
