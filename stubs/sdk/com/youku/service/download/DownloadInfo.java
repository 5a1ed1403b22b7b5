// Plain stand-in for the Youku download SDK, which can't be had: one video download record.
package com.youku.service.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATE_INIT = -1;
    public static final int STATE_DOWNLOADING = 0;
    public static final int STATE_FINISH = 1;
    public static final int STATE_EXCEPTION = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_WAITING = 5;

    public String taskId;
    public String videoid;
    public String title;
    /** One of the STATE_ values. */
    public int state = STATE_INIT;
    /** Total size in bytes, 0 until known. */
    public long size;
    /** Bytes written so far. */
    public long downloadedSize;
    /** The local file. */
    public String savePath;
    /** Where the file is fetched from, or null when there is no source. */
    public String url;
    /** Why the download stopped, when it failed. */
    public String exceptionMessage;

    /** Progress in bytes, on the same scale as size. */
    public long getProgress() {
        return downloadedSize;
    }
}
