// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.function.Consumer;

/** A running request: its state, its current callback (which may be swapped) and cancel(). */
public class HttpHandler<T> {
    public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RequestCallBack<T> callBack;
    private State state = State.WAITING;

    protected HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void setRequestCallBack(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean isCancelled() {
        return state == State.CANCELLED;
    }

    /** Stops the request; onCancelled follows and no onSuccess/onFailure. No effect once finished. */
    public void cancel() {
        synchronized (this) {
            if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) return;
            state = State.CANCELLED;
        }
        onCancel();
        mainHandler.post(() -> {
            RequestCallBack<T> cb = callBack;
            if (cb != null) cb.onCancelled();
        });
    }

    /** Hook for the worker to abort its transfer. */
    protected void onCancel() {
    }

    /** Moves to a new state; false (and no change) once cancelled. */
    protected synchronized boolean setState(State newState) {
        if (state == State.CANCELLED) return false;
        state = newState;
        return true;
    }

    /** Calls the then-current callback on the main thread, unless cancelled by then. */
    protected void deliver(Consumer<RequestCallBack<T>> call) {
        mainHandler.post(() -> {
            RequestCallBack<T> cb = callBack;
            if (cb != null && !isCancelled()) call.accept(cb);
        });
    }
}
