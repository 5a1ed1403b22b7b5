/*
 * Shows one audio or document resource, plays it through an external viewer, and lets the header
 * button start, pause, resume or open a local download of it. initData must run first: it gets the
 * shared DownloadManager, looks up the stored DownloadInfo keyed by MD5Utils.Md5(mUrl), and sets
 * the button label from that record's state. playMusic then reads that label back to choose the
 * saved file or the stream. onClick, resumeDownLoad and downloadFile all drive the same label from
 * their download callbacks, so it serves as both progress display and playback switch.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.download.DownloadInfo;
import com.syvonex.wisdomforparents.download.DownloadManager;
import com.syvonex.wisdomforparents.download.DownloadService;
import com.syvonex.wisdomforparents.utills.MD5Utils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 音频播放
 * 
 */
public class MusicActivity extends OnlineDownloadActivity implements
        View.OnClickListener {

    /**
     * Set only in initData; onClick dereferences it, so head_more_action clicks rely on initData
     * having run.
     */
    private DownloadManager mDownloadManager;
    /**
     * Null means the manager holds no record for this URL's key; onClick fetches it again on every
     * click.
     */
    private DownloadInfo mInfo;
    public static final String TAG = "MusicActivity";

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.ll_container).setVisibility(View.GONE);

    }

    /**
     * Resumes a stored download that is not running and binds its progress and outcome to the
     * header label; removing the record on "Not Found" sends the next click to downloadFile
     * instead.
     */
    private void resumeDownLoad(final DownloadInfo info) {
        try {
            mDownloadManager.resumeDownload(info,
                    new RequestCallBack<File>(1000) {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                            // Integer percentage computed in long: total 2000, current 500 gives
                            // 500 * 100 / 2000 = 25, shown as "25%".
                            mHead_more_action
                                    .setText(String.valueOf(current * 100
                                            / total)
                                            + "%");

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            mHead_more_action.setText("打开");
                            Toast.makeText(MusicActivity.this,
                                    "保存至" + mTargetPath, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // This message is treated as completion, so only a toast is shown and
                            // the label keeps its last value.
                            if (msg.equals("maybe the file has downloaded completely")) {
                                Toast.makeText(MusicActivity.this, "已经完成",
                                        Toast.LENGTH_SHORT).show();
                            } else if ("Not Found".equals(msg)) {
                                // Deleting the record makes the next getDownloadInfo return null,
                                // so the next click starts a fresh download rather than resuming
                                // this one.
                                mHead_more_action.setText("重试");
                                try {
                                    mDownloadManager.removeDownload(info);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mHead_more_action.setText("下载失败");
                            }
                        }

                    });
        } catch (DbException e) {
            // A DbException here is only printed, so the label stays as it was and no callback
            // fires.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();

        mHead_more_action.setOnClickListener(this);

        // The null check makes manager setup and the first record lookup run once per instance,
        // even if initData runs again; the thread limit of 5 applies to the shared manager.
        if (mDownloadManager == null) {
            mDownloadManager = DownloadService.getDownloadManager(this);
            mDownloadManager.setMaxDownloadThread(5);
            mInfo = mDownloadManager
                    .getDownloadInfo(MD5Utils.Md5(mUrl));
        }

        // State values are compared by identity against HttpHandler.State constants; a state
        // matching none of them leaves the label untouched.
        if (mInfo != null) {
            if (mInfo.getState() == HttpHandler.State.SUCCESS) {
                mHead_more_action.setText("打开");
            } else if (mInfo.getState() == HttpHandler.State.FAILURE) {
                mHead_more_action.setText("下载失败");
            } else if (mInfo.getState() == HttpHandler.State.CANCELLED) {
                mHead_more_action.setText("继续");
            } else if (mInfo.getState() == HttpHandler.State.WAITING) {
                mHead_more_action.setText("等待中");
            } else if (mInfo.getState() == HttpHandler.State.LOADING) {

                // The download is already running, so instead of starting another, a new base
                // callback is attached to the manager's callback so this screen's label receives
                // progress; if the callback is not a ManagerCallBack, the label stays "下载中" with
                // no updates.
                HttpHandler<File> mHandler = mInfo.getHandler();
                if (mHandler != null) {
                    mHead_more_action.setText("下载中");
                    RequestCallBack<File> mBaseCallback = mHandler
                            .getRequestCallBack();
                    if (mBaseCallback instanceof DownloadManager.ManagerCallBack) {
                        ((DownloadManager.ManagerCallBack) mBaseCallback)
                                .setBaseCallBack(new RequestCallBack<File>() {

                                    @Override
                                    public void onLoading(long total,
                                            long current, boolean isUploading) {
                                        mHead_more_action
                                                .setText(String
                                                        .valueOf(current * 100
                                                                / total)
                                                        + "%");

                                    }

                                    @Override
                                    public void onSuccess(
                                            ResponseInfo<File> responseInfo) {
                                        mHead_more_action.setText("打开");
                                        Toast.makeText(MusicActivity.this,
                                                "保存至" + mTargetPath,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(HttpException e,
                                            String s) {
                                        mHead_more_action.setText("下载失败");
                                    }
                                });
                    }
                } else {
                    // A record marked LOADING without a handler has no request to attach to, so it
                    // is resumed.
                    resumeDownLoad(mInfo);
                }
            }
        }

        // Played once the label shows the stored download state, so a saved file plays from
        // itself. Documents cannot be viewed online, so only download is offered.
        if (mCode.equals("wendang")) {
            Toast.makeText(this, "暂不支持在线查看,请下载", Toast.LENGTH_SHORT).show();
        } else {
            playMusic();
        }
    }

    /**
     * Decides between the saved file and the stream from the button label as it stands when
     * called; initData calls this after it sets the label from the stored download state.
     */
    private void playMusic() {
        // Only "下载完成" or "打开" select the local file at mTargetPath; any other label, such as
        // "25%", "继续" or an empty one, streams mUrl. Both paths use the fixed type "audio/MP3".
        String btn_text = mHead_more_action.getText().toString();
        if ("下载完成".equals(btn_text) || "打开".equals(btn_text)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse("file://" + mTargetPath);
            intent.setDataAndType(uri, "audio/MP3");
            startActivity(intent);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(mUrl);
            intent.setDataAndType(uri, "audio/MP3");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_back_action:
            finish();
            break;
        case R.id.head_more_action:
            // 下载音频
            mInfo = mDownloadManager
                    .getDownloadInfo(MD5Utils.Md5(mUrl));

            if (mInfo != null) {
                if (mInfo.getState() == HttpHandler.State.SUCCESS) {
                    // The saved file is opened from mTargetPath, but its type is derived from the
                    // extension of mFilePath.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String type = getMIMEType(mFilePath);
                    intent.setDataAndType(Uri.parse("file://" + mTargetPath), type);
                    startActivity(intent);
                } else if (mInfo.getState() == HttpHandler.State.LOADING) {
                    HttpHandler<File> mhandler = mInfo.getHandler();
                    if (mhandler != null) {
                        // Cancelling pauses the download; the record stays, and since its state is
                        // then no longer LOADING or SUCCESS, the next click reaches
                        // resumeDownLoad. With no handler, the click does nothing.
                        mhandler.cancel();
                        mHead_more_action.setText("继续");
                    }

                } else {
                    resumeDownLoad(mInfo);
                }
            } else {
                // No record exists for this URL, so a new download is registered.
                downloadFile();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Derives a MIME type from the text after the last dot: "a/song.mp3" gives "mp3", which
     * MimeTypeMap maps to a type.
     */
    private String getMIMEType(String url) {
        String types = "*/*";
        String subtype = url.substring(url.lastIndexOf(".")+1);
        if(!subtype.isEmpty()){
            types = MimeTypeMap.getSingleton().getMimeTypeFromExtension(subtype);
        }
        return types;
    }



    private void downloadFile() {
        try {
            // Registers a new download with the manager, passing the inherited resource fields and
            // the flag values as they stand; the callback sets "0%" in onStart so the label
            // changes before the first progress report.
            mDownloadManager.addNewDownload(mUrl, title, mTargetPath,
                    mCode, mThumbnailPath, mResourceId, mFilePath, true,
                    false, "false", new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            mHead_more_action.setText("0%");
                        }

                        @Override
                        public void onLoading(long total, long current,
                                boolean isUploading) {
                            mHead_more_action.setText(String.valueOf(current
                                    * 100 / total)
                                    + "%");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            mHead_more_action.setText("打开");
                            Toast.makeText(MusicActivity.this,
                                    "保存至" + mTargetPath, Toast.LENGTH_LONG)
                                    .show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (msg.equals("maybe the file has downloaded completely")) {
                                Toast.makeText(MusicActivity.this, "已经完成",
                                        Toast.LENGTH_SHORT).show();
                            } else if ("Not Found".equals(msg)) {
                                mHead_more_action.setText("重试");
                                // No DownloadInfo is in scope here, so the record is found again
                                // by the same MD5 key before removal.
                                DownloadInfo info = mDownloadManager
                                        .getDownloadInfo(MD5Utils
                                                .Md5(mUrl));
                                try {
                                    mDownloadManager.removeDownload(info);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The record is kept, so the next click finds it with a state
                                // other than SUCCESS or LOADING and resumes it.
                                mHead_more_action.setText("重试");
                            }
                        }
                    });
        } catch (DbException e) {
            // Registration failures are only printed; the label keeps its previous text.
            e.printStackTrace();
        }
    }
}
