// Plain stand-in for the Youku download SDK, which can't be had. It keeps the video download
// records (in a file beside the videos) and fetches a video only when it has an address for it:
// the vid itself when it is an http(s) address, else the system property "youku.video.source"
// with "{vid}" replaced. Without one the record fails with a plain message; nothing is faked.
package com.youku.service.download;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    public static final String SOURCE_PROPERTY = "youku.video.source";

    private static DownloadManager sInstance;

    private final File mDir;
    private final LinkedHashMap<String, DownloadInfo> mRecords = new LinkedHashMap<>();
    private final Map<String, HttpHandler<File>> mHandlers = new HashMap<>();

    private DownloadManager(File dir) {
        mDir = dir;
        load();
    }

    /** The manager of the videos under external storage's youku/offlinedata. */
    public static synchronized DownloadManager getInstance() {
        File dir = new File(Environment.getExternalStorageDirectory(), "youku/offlinedata");
        if (sInstance == null || !sInstance.mDir.equals(dir)) {
            sInstance = new DownloadManager(dir);
        }
        return sInstance;
    }

    /** Makes a record for the video and starts fetching it; an existing record is started again. */
    public void createDownload(String vid, String title, OnCreateDownloadListener listener) {
        DownloadInfo info = null;
        for (DownloadInfo i : mRecords.values()) {
            if (i.videoid != null && i.videoid.equals(vid)) info = i;
        }
        if (info == null) {
            info = new DownloadInfo();
            info.taskId = "task" + System.currentTimeMillis() + "_" + mRecords.size();
            info.videoid = vid;
            info.title = title;
            info.savePath = new File(mDir, safe(vid) + ".mp4").getAbsolutePath();
            info.url = source(vid);
            mRecords.put(info.taskId, info);
        }
        if (info.state != DownloadInfo.STATE_FINISH) start(info);
        save();
        if (listener != null) listener.onfinish(true);
    }

    /** Records not finished yet, by task id. */
    public Map<String, DownloadInfo> getDownloadingData() {
        return select(false);
    }

    /** Finished records, by task id. */
    public Map<String, DownloadInfo> getDownloadedData() {
        return select(true);
    }

    /** The finished record of the video, or null. */
    public DownloadInfo getDownloadedVideo(String vid) {
        for (DownloadInfo i : mRecords.values()) {
            if (i.state == DownloadInfo.STATE_FINISH && i.videoid != null && i.videoid.equals(vid)) return i;
        }
        return null;
    }

    public void pauseDownload(String taskId) {
        DownloadInfo info = mRecords.get(taskId);
        if (info == null) return;
        HttpHandler<File> h = mHandlers.remove(taskId);
        if (h != null) h.cancel();
        if (info.state != DownloadInfo.STATE_FINISH) info.state = DownloadInfo.STATE_PAUSE;
        save();
    }

    public void startDownload(String taskId) {
        DownloadInfo info = mRecords.get(taskId);
        if (info == null || info.state == DownloadInfo.STATE_FINISH) return;
        start(info);
        save();
    }

    private Map<String, DownloadInfo> select(boolean finished) {
        LinkedHashMap<String, DownloadInfo> out = new LinkedHashMap<>();
        for (DownloadInfo i : mRecords.values()) {
            if ((i.state == DownloadInfo.STATE_FINISH) == finished) out.put(i.taskId, i);
        }
        return out;
    }

    private void start(final DownloadInfo info) {
        if (info.url == null) info.url = source(info.videoid);
        if (info.url == null) {
            info.state = DownloadInfo.STATE_EXCEPTION;
            info.exceptionMessage = "没有视频 " + info.videoid + " 的下载地址（优酷下载服务不可用）";
            return;
        }
        HttpHandler<File> old = mHandlers.remove(info.taskId);
        if (old != null) old.cancel();
        info.state = DownloadInfo.STATE_WAITING;
        info.exceptionMessage = null;
        HttpHandler<File> h = new HttpUtils().download(info.url, info.savePath, true, false,
                new RequestCallBack<File>(200) {
                    @Override
                    public void onStart() {
                        info.state = DownloadInfo.STATE_DOWNLOADING;
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        info.state = DownloadInfo.STATE_DOWNLOADING;
                        info.size = total;
                        info.downloadedSize = current;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        File f = responseInfo.result;
                        info.state = DownloadInfo.STATE_FINISH;
                        info.size = f.length();
                        info.downloadedSize = f.length();
                        mHandlers.remove(info.taskId);
                        save();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        info.state = DownloadInfo.STATE_EXCEPTION;
                        info.exceptionMessage = msg;
                        mHandlers.remove(info.taskId);
                        save();
                    }
                });
        mHandlers.put(info.taskId, h);
    }

    private static String source(String vid) {
        if (vid == null || vid.isEmpty()) return null;
        if (vid.startsWith("http://") || vid.startsWith("https://")) return vid;
        String template = System.getProperty(SOURCE_PROPERTY);
        return template == null || template.isEmpty() ? null : template.replace("{vid}", vid);
    }

    private static String safe(String vid) {
        String s = vid == null ? "" : vid.replaceAll("[^A-Za-z0-9_-]", "_");
        return s.length() > 60 ? s.substring(s.length() - 60) : s;
    }

    private File recordsFile() {
        return new File(mDir, "records.json");
    }

    private void load() {
        File f = recordsFile();
        if (!f.isFile()) return;
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            List<DownloadInfo> list = new Gson().fromJson(in, new TypeToken<List<DownloadInfo>>() {
            }.getType());
            if (list == null) return;
            for (DownloadInfo i : list) {
                // a transfer cut off by the end of the process waits to be started again
                if (i.state == DownloadInfo.STATE_DOWNLOADING || i.state == DownloadInfo.STATE_WAITING) {
                    i.state = DownloadInfo.STATE_PAUSE;
                }
                mRecords.put(i.taskId, i);
            }
        } catch (Exception e) {
            // an unreadable record file leaves the list empty
        }
    }

    private void save() {
        if (!mDir.isDirectory() && !mDir.mkdirs()) return;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(recordsFile()), StandardCharsets.UTF_8)) {
            new Gson().toJson(new ArrayList<>(mRecords.values()), out);
        } catch (Exception e) {
            // the records stay in memory
        }
    }
}
