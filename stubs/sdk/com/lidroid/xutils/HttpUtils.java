// Small replacement of the xUtils library for this app, written from its callers.
package com.lidroid.xutils;

import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Downloads a URL's body to a file on a background thread. */
public class HttpUtils {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "HttpUtils-download");
                t.setDaemon(true);
                return t;
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public HttpUtils() {
    }

    /**
     * @param autoResume continue an existing target file with a Range request
     * @param autoRename rename the finished file to the server's Content-Disposition file name
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        Download task = new Download(url, target, autoResume, autoRename, callBack);
        EXECUTOR.execute(task);
        return task;
    }

    private static final class Download extends HttpHandler<File> implements Runnable {
        private final String url;
        private final String target;
        private final boolean autoResume;
        private final boolean autoRename;
        private volatile HttpURLConnection connection;

        Download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> cb) {
            super(cb);
            this.url = url;
            this.target = target;
            this.autoResume = autoResume;
            this.autoRename = autoRename;
        }

        @Override
        protected void onCancel() {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
        }

        @Override
        public void run() {
            if (!setState(State.STARTED)) return;
            deliver(RequestCallBack::onStart);
            try {
                if (url == null || url.isEmpty() || target == null || target.isEmpty()) {
                    throw new HttpException("url or target is empty");
                }
                File file = new File(target);
                File parent = file.getAbsoluteFile().getParentFile();
                // another thread may make the folder at the same time
                if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                    throw new HttpException("cannot create " + parent);
                }
                long existing = autoResume && file.isFile() ? file.length() : 0;
                // Each download opens one connection and fails on the first error. xUtils's
                // HttpUtils retries failed requests through its retry handler, three times by
                // default.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                if (isCancelled()) return;
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (existing > 0) conn.setRequestProperty("Range", "bytes=" + existing + "-");
                int code = conn.getResponseCode();
                if (code == 416) throw new HttpException(code, "maybe the file has downloaded completely");
                if (code < 200 || code >= 300) {
                    String reason = conn.getResponseMessage();
                    throw new HttpException(code, reason != null ? reason : "HTTP " + code);
                }
                boolean append = existing > 0 && code == 206;
                if (!append) existing = 0;
                long length = conn.getContentLengthLong();
                long total = length >= 0 ? existing + length : -1;
                if (!setState(State.LOADING)) return;
                long current = existing;
                int rate = Math.max(0, getRequestCallBack() != null ? getRequestCallBack().getRate() : 1000);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    if (total > 0) progress(total, current);
                    long last = SystemClock.uptimeMillis();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (isCancelled()) return;
                        out.write(buf, 0, n);
                        current += n;
                        long now = SystemClock.uptimeMillis();
                        if (total > 0 && now - last >= rate) {
                            progress(total, current);
                            last = now;
                        }
                    }
                }
                if (isCancelled()) return;
                if (total > 0 && current < total) throw new HttpException("connection closed before the end");
                if (current > 0) progress(total > 0 ? total : current, current);
                File result = autoRename ? rename(file, conn.getHeaderField("Content-Disposition")) : file;
                if (!setState(State.SUCCESS)) return;
                ResponseInfo<File> info = new ResponseInfo<>(result, code, conn.getResponseMessage());
                deliver(cb -> cb.onSuccess(info));
            } catch (Throwable e) {
                if (isCancelled()) return;
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                if (!setState(State.FAILURE)) return;
                deliver(cb -> cb.onFailure(error, msg));
            } finally {
                HttpURLConnection c = connection;
                if (c != null) c.disconnect();
            }
        }

        private void progress(long total, long current) {
            deliver(cb -> cb.onLoading(total, current, false));
        }

        /** Renames to the Content-Disposition file name in the same folder, when one is given and free. */
        private static File rename(File file, String disposition) {
            if (disposition == null) return file;
            int i = disposition.toLowerCase().indexOf("filename=");
            if (i < 0) return file;
            String name = disposition.substring(i + 9).trim();
            int semi = name.indexOf(';');
            if (semi >= 0) name = name.substring(0, semi).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            }
            name = new File(name).getName();
            if (name.isEmpty() || name.equals(".") || name.equals("..") || name.equals(file.getName())) return file;
            File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
            return !renamed.exists() && file.renameTo(renamed) ? renamed : file;
        }
    }
}
