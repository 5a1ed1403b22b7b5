// Plain stand-in for the Youku player SDK, which can't be had: it takes the video id (or finds the
// downloaded file of a local one) and reports that it plays nothing, as no decoder is here.
package com.youku.player.base;

import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

public class YoukuPlayer {
    private final YoukuPlayerView mView;
    private String mVideoId;
    private boolean mLocal;
    private String mLocalPath;

    YoukuPlayer(YoukuPlayerView view) {
        mView = view;
    }

    /** Online play: keeps the id; nothing is fetched or decoded. */
    public void playVideo(String vid) {
        mVideoId = vid;
        mLocal = false;
        mLocalPath = null;
        mView.showStatus("视频 " + vid + "\n优酷播放器不可用，未能播放");
    }

    /** Local play: looks up the finished download of vid; nothing is decoded. */
    public void playLocalVideo(String vid) {
        mVideoId = vid;
        mLocal = true;
        DownloadInfo info = DownloadManager.getInstance().getDownloadedVideo(vid);
        mLocalPath = info == null ? null : info.savePath;
        if (mLocalPath == null) {
            mView.showStatus("本地视频 " + vid + " 未找到");
        } else {
            mView.showStatus("本地视频 " + mLocalPath + "\n优酷播放器不可用，未能播放");
        }
    }

    /** The id last asked for, or null. */
    public String getVideoId() {
        return mVideoId;
    }

    /** Whether the last request was for a downloaded video. */
    public boolean isLocal() {
        return mLocal;
    }

    /** The downloaded file found for the last local request, or null. */
    public String getLocalPath() {
        return mLocalPath;
    }
}
