/*
 * Keeps every download record in a map keyed by the MD5 of its address, loaded from the records
 * file on construction and rewritten in full after each add, restart and removal, and after each
 * state change the callback sees. Starting a transfer sets the record to WAITING, hands HttpUtils
 * a ManagerCallBack that wraps the screen's callback, and stores the returned handler on the
 * record. ManagerCallBack ignores events from any handler that is no longer the record's own, so a
 * transfer that was restarted or removed leaves the current record alone.
 */
package com.syvonex.wisdomforparents.download;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syvonex.wisdomforparents.utills.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The downloads of the parent classroom, kept by the MD5 of their address in a file of the app, with
 * their state; each transfer runs through HttpUtils and reports to the screen's callback, which a
 * screen opened later may swap for its own (ManagerCallBack.setBaseCallBack).
 */
public class DownloadManager {

    private final File mRecordsFile;
    /**
     * LinkedHashMap keeps insertion order, and putting an existing key keeps its first place, so a
     * re-added url stays where it was in the lists.
     */
    private final LinkedHashMap<String, DownloadInfo> mInfos = new LinkedHashMap<>();
    private int mMaxDownloadThread = 3;

    DownloadManager(File recordsFile) {
        mRecordsFile = recordsFile;
        // Loading here means records from an earlier run are present before any other call.
        load();
    }

    File getRecordsFile() {
        return mRecordsFile;
    }

    public void setMaxDownloadThread(int max) {
        mMaxDownloadThread = max;
    }

    public int getMaxDownloadThread() {
        return mMaxDownloadThread;
    }

    /** The record kept under key (MD5 of the address), or null. */
    public DownloadInfo getDownloadInfo(String key) {
        return mInfos.get(key);
    }

    /** The records of one kind ("tupian", "yinyue", "wendang"), oldest first. */
    public List<DownloadInfo> getDownloadInfoList(String code) {
        List<DownloadInfo> out = new ArrayList<>();
        for (DownloadInfo info : mInfos.values()) {
            // A null code matches nothing and gives an empty list.
            if (code != null && code.equals(info.getCode())) {
                out.add(info);
            }
        }
        return out;
    }

    /** Keeps a new record for url (replacing one for the same url) and starts fetching it. */
    public void addNewDownload(String url, String title, String targetPath, String code, String thumbnailPath,
                               String resourceId, String filePath, boolean autoResume, boolean autoRename,
                               String isVideo, RequestCallBack<File> callback) throws DbException {
        // The same url always gives the same key, so a second add for it replaces the first
        // record.
        DownloadInfo old = mInfos.get(MD5Utils.Md5(url));
        if (old != null && old.getHandler() != null) {
            // The old record's handler is left set, so that transfer's cancel event lands on the
            // old object, which the map no longer holds.
            old.getHandler().cancel();
        }
        DownloadInfo info = new DownloadInfo();
        info.setKey(MD5Utils.Md5(url));
        info.setDownloadUrl(url);
        info.setFileName(title);
        info.setFileSavePath(targetPath);
        info.setCode(code);
        info.setThumbnailPath(thumbnailPath);
        info.setResourceId(resourceId);
        info.setFilePath(filePath);
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setIsVideo(isVideo);
        mInfos.put(info.getKey(), info);
        // start saves the new record, in state WAITING, before the first event arrives.
        start(info, callback);
    }

    /** Starts the record's transfer again (continuing its file when it was so started). */
    public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
        HttpHandler<File> h = info.getHandler();
        if (h != null) {
            // Cleared before cancel, so the old transfer's ManagerCallBack no longer passes
            // isCurrent and its cancel event is ignored.
            info.setHandler(null);
            h.cancel();
        }
        // Putting it back under its key brings back a record that was removed; an existing one
        // keeps its place.
        mInfos.put(info.getKey(), info);
        start(info, callback);
    }

    /** Stops the record's transfer and forgets it; the file written so far stays. */
    public void removeDownload(DownloadInfo info) throws DbException {
        if (info == null) {
            return;
        }
        HttpHandler<File> h = info.getHandler();
        if (h != null) {
            info.setHandler(null);
            // Cleared first for the same reason as in resumeDownload: the cancel event is ignored,
            // and the removed record keeps its last state.
            h.cancel();
        }
        mInfos.remove(info.getKey());
        save();
    }

    private void start(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
        // Reset before the transfer starts, so a restarted FAILURE or CANCELLED record shows
        // WAITING until onStart.
        info.setState(HttpHandler.State.WAITING);
        ManagerCallBack managerCallBack = new ManagerCallBack(info, callback);
        // The record's autoResume and autoRename flags go straight to HttpUtils, so a resumed
        // download continues or renames as it was first asked to.
        HttpHandler<File> handler = new HttpUtils().download(info.getDownloadUrl(), info.getFileSavePath(),
                info.isAutoResume(), info.isAutoRename(), managerCallBack);
        info.setHandler(handler);
        save();
    }

    private void load() {
        // With no file yet, e.g. on the first run, the map stays empty.
        if (!mRecordsFile.isFile()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(mRecordsFile), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, hence the check below; a parse error throws
            // before any record is added.
            List<DownloadInfo> list = new Gson().fromJson(in, new TypeToken<List<DownloadInfo>>() {
            }.getType());
            if (list != null) {
                for (DownloadInfo info : list) {
                    // Each record goes in under its saved key; no handler was saved, so nothing
                    // runs after loading.
                    mInfos.put(info.getKey(), info);
                }
            }
        } catch (IOException | RuntimeException e) {
            // an unreadable file leaves no records
        }
    }

    private void save() throws DbException {
        // Rewrites the whole file from the map's values in order, each save replacing the previous
        // one.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(mRecordsFile), StandardCharsets.UTF_8)) {
            new Gson().toJson(new ArrayList<>(mInfos.values()), out);
        } catch (IOException e) {
            throw new DbException("cannot save the downloads", e);
        }
    }

    /**
     * For the callbacks, whose overridden methods cannot throw DbException; a failed save is only
     * logged, and the record in memory stays current.
     */
    private void saveQuietly() {
        try {
            save();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Keeps the record up to date and hands every event on to the current base callback. */
    public class ManagerCallBack extends RequestCallBack<File> {
        private final DownloadInfo mInfo;
        private RequestCallBack<File> mBaseCallBack;

        private ManagerCallBack(DownloadInfo info, RequestCallBack<File> baseCallBack) {
            // Passes on the screen callback's rate, or 1000 when there is none.
            super(baseCallBack != null ? baseCallBack.getRate() : 1000);
            mInfo = info;
            mBaseCallBack = baseCallBack;
        }

        /** Whether this is the callback of the record's running transfer (not of one replaced or removed). */
        private boolean isCurrent() {
            // An identity check on the callback: a resumed or removed record has a new or null
            // handler, so events from the old transfer fail here.
            HttpHandler<File> h = mInfo.getHandler();
            return h != null && h.getRequestCallBack() == this;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return mBaseCallBack;
        }

        /**
         * A screen opened later can reach this object through the record's handler and point it at
         * its own callback; each event goes to whichever callback is set when it arrives.
         */
        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            mBaseCallBack = baseCallBack;
        }

        @Override
        public void onStart() {
            if (!isCurrent()) return;
            mInfo.setState(HttpHandler.State.LOADING);
            saveQuietly();
            if (mBaseCallBack != null) mBaseCallBack.onStart();
        }

        @Override
        public void onCancelled() {
            if (!isCurrent()) return;
            mInfo.setState(HttpHandler.State.CANCELLED);
            mInfo.setHandler(null);
            saveQuietly();
            if (mBaseCallBack != null) mBaseCallBack.onCancelled();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (!isCurrent()) return;
            mInfo.setState(HttpHandler.State.LOADING);
            // Progress is not saved here, only at the next start, cancel, success or failure, so a
            // reloaded record may show less than was written.
            mInfo.setFileLength(total);
            mInfo.setProgress(current);
            if (mBaseCallBack != null) mBaseCallBack.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if (!isCurrent()) return;
            mInfo.setState(HttpHandler.State.SUCCESS);
            if (responseInfo.result != null) {
                // The result file's path replaces the requested one, since an auto-renamed
                // download may be saved under another name.
                mInfo.setFileSavePath(responseInfo.result.getAbsolutePath());
                mInfo.setFileLength(responseInfo.result.length());
                mInfo.setProgress(responseInfo.result.length());
            }
            // Clearing the handler ends the run: getState now returns the saved SUCCESS, and any
            // later event fails isCurrent.
            mInfo.setHandler(null);
            saveQuietly();
            if (mBaseCallBack != null) mBaseCallBack.onSuccess(responseInfo);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (!isCurrent()) return;
            mInfo.setState(HttpHandler.State.FAILURE);
            mInfo.setHandler(null);
            saveQuietly();
            if (mBaseCallBack != null) mBaseCallBack.onFailure(error, msg);
        }
    }
}
