// Plain stand-in for the Youku download SDK, which can't be had.
package com.youku.service.download;

public interface OnCreateDownloadListener {
    /** Called once the download record is made; true when lists showing downloads should reload. */
    void onfinish(boolean isNeedRefresh);
}
