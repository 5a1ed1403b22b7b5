/*
 * Holds the fields of one download record, which DownloadManager saves to and reloads from its
 * JSON file with Gson, along with the live HttpHandler of a running transfer. Setters are
 * package-private, so only the download package changes a record; screens read it through the
 * getters.
 */
package com.syvonex.wisdomforparents.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download (a picture, audio or document of the parent classroom): where it comes from, where
 * it goes, its kind (code) and its state. The handler lives only while the transfer runs.
 */
public class DownloadInfo {
    private String key;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    private String code;
    private String thumbnailPath;
    private String resourceId;
    private String filePath;
    private String isVideo;
    private boolean autoResume;
    private boolean autoRename;
    private long progress;
    private long fileLength;
    /**
     * New records start out WAITING; DownloadManager's callback moves the state on, and the record
     * is saved with it.
     */
    private HttpHandler.State state = HttpHandler.State.WAITING;
    /**
     * Transient, so Gson leaves it out of the records file; a reloaded record has no handler, and
     * getState returns the saved state.
     */
    private transient HttpHandler<File> handler;

    /** The record's key: MD5 of the download address. */
    public String getKey() { return key; }
    void setKey(String key) { this.key = key; }
    public String getDownloadUrl() { return downloadUrl; }
    void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    /** The title the download was started with. */
    public String getFileName() { return fileName; }
    void setFileName(String fileName) { this.fileName = fileName; }
    public String getFileSavePath() { return fileSavePath; }
    void setFileSavePath(String fileSavePath) { this.fileSavePath = fileSavePath; }
    /** The kind: "tupian", "yinyue", "wendang" (or "shipin"). */
    public String getCode() { return code; }
    void setCode(String code) { this.code = code; }
    public String getThumbnailPath() { return thumbnailPath; }
    void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
    public String getResourceId() { return resourceId; }
    void setResourceId(String resourceId) { this.resourceId = resourceId; }
    /** The server-relative path the address was made from. */
    public String getFilePath() { return filePath; }
    void setFilePath(String filePath) { this.filePath = filePath; }
    public String getIsVideo() { return isVideo; }
    void setIsVideo(String isVideo) { this.isVideo = isVideo; }
    public boolean isAutoResume() { return autoResume; }
    void setAutoResume(boolean autoResume) { this.autoResume = autoResume; }
    public boolean isAutoRename() { return autoRename; }
    void setAutoRename(boolean autoRename) { this.autoRename = autoRename; }
    /** Bytes written so far. */
    public long getProgress() { return progress; }
    /**
     * Set from onLoading as bytes arrive and to the file's length on success, e.g. 2048 for a
     * 2048-byte file.
     */
    void setProgress(long progress) { this.progress = progress; }
    /** Total bytes, 0 until known. */
    public long getFileLength() { return fileLength; }
    void setFileLength(long fileLength) { this.fileLength = fileLength; }

    /** The running transfer's state when one runs, else the stored state. */
    public HttpHandler.State getState() {
        // Read once into a local, so a setHandler(null) from the callback between the check and
        // the call cannot become a null dereference.
        HttpHandler<File> h = handler;
        if (h != null) {
            HttpHandler.State s = h.getState();
            // A started transfer is reported as LOADING, so screens see a single in-progress
            // state.
            return s == HttpHandler.State.STARTED ? HttpHandler.State.LOADING : s;
        }
        return state;
    }

    /**
     * The stored state is what gets saved; getState shows it only while no handler is set.
     */
    void setState(HttpHandler.State state) { this.state = state; }

    /** The running transfer, or null. */
    public HttpHandler<File> getHandler() { return handler; }
    void setHandler(HttpHandler<File> handler) { this.handler = handler; }
}
