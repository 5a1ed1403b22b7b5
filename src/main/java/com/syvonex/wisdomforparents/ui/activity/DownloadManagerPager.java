/*
 * Builds one page of the download manager: a list of finished or in-progress downloads of the kind
 * given by the code. The host places mRootView in its pager and calls initData to fill or refresh
 * the list, which stays empty until then. Each Row wraps either a Youku video download or one of
 * the app's own DownloadInfo records, and the adapter, the labels and the click handler all branch
 * on which one is set. Tapping a row starts the matching viewer activity with the saved file's
 * details.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.download.DownloadInfo;
import com.syvonex.wisdomforparents.download.DownloadService;
import com.syvonex.wisdomforparents.ui.adapter.SimpleViewHolder;
import com.syvonex.wisdomforparents.youku.PlayerActivity;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the download manager: what was downloaded of one kind. "shipin" lists the videos
 * of the Youku downloads; the other kinds list the app's own downloads. A row opens the file's
 * screen again (the player, the picture, or the audio/document screen), which finds it saved.
 */
public class DownloadManagerPager {

    /**
     * Public so the host can place the page; it is inflated once in the constructor.
     */
    public View mRootView;
    private final Context mContext;
    /**
     * The kind of download this page shows: "shipin" selects Youku videos, and any other value is
     * passed to getDownloadInfoList.
     */
    private final String mCode;
    private final List<Row> mRows = new ArrayList<>();
    private final RowAdapter mAdapter = new RowAdapter();
    /**
     * Shown only when mRows is empty after initData.
     */
    private final TextView mEmpty;

    public DownloadManagerPager(Context context, String code) {
        mContext = context;
        mCode = code;
        mRootView = View.inflate(context, R.layout.pager_download_manager, null);
        ListView listView = (ListView) mRootView.findViewById(R.id.lv_download);
        mEmpty = (TextView) mRootView.findViewById(R.id.tv_download_empty);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly onto mRows because the adapter shows the rows in the same
                // order.
                open(mRows.get(position));
            }
        });
    }

    /** Reads the downloads of this kind again. */
    public void initData() {
        // Cleared first, so repeated calls rebuild the list instead of appending to it.
        mRows.clear();
        if ("shipin".equals(mCode)) {
            DownloadManager youku = DownloadManager.getInstance();
            // Finished videos are listed before the ones still downloading.
            for (com.youku.service.download.DownloadInfo v : youku.getDownloadedData().values()) {
                mRows.add(new Row(v, null));
            }
            for (com.youku.service.download.DownloadInfo v : youku.getDownloadingData().values()) {
                mRows.add(new Row(v, null));
            }
        } else {
            for (DownloadInfo info : DownloadService.getDownloadManager(mContext).getDownloadInfoList(mCode)) {
                mRows.add(new Row(null, info));
            }
        }
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(Row row) {
        Intent intent;
        if (row.video != null) {
            // Only a finished video can be played; tapping one that is still in progress does
            // nothing.
            if (row.video.state != com.youku.service.download.DownloadInfo.STATE_FINISH) {
                return;
            }
            intent = new Intent(mContext, PlayerActivity.class);
            intent.putExtra("isFromLocal", true);
            intent.putExtra("video_id", row.video.videoid);
            intent.putExtra("title", row.video.title);
        } else {
            DownloadInfo info = row.file;
            // Pictures, with code "tupian", open in PictureOnlineActivity; every other kind goes
            // to MusicActivity with the same extras.
            intent = new Intent(mContext, "tupian".equals(info.getCode())
                    ? PictureOnlineActivity.class : MusicActivity.class);
            intent.putExtra("filePath", info.getFilePath());
            intent.putExtra("title", info.getFileName());
            intent.putExtra("resourceId", info.getResourceId());
            intent.putExtra("thumbnailPath", info.getThumbnailPath());
            intent.putExtra("code", info.getCode());
        }
        mContext.startActivity(intent);
    }

    /**
     * Maps the app's download state to a label: a cancelled download reads as paused, started and
     * loading both read as downloading, and any other state reads as waiting.
     */
    private static String stateText(HttpHandler.State state) {
        switch (state) {
            case SUCCESS:
                return "已下载";
            case FAILURE:
                return "下载失败";
            case CANCELLED:
                return "已暂停";
            case LOADING:
            case STARTED:
                return "下载中";
            default:
                return "等待中";
        }
    }

    /**
     * The same labels for Youku download states; any state not listed reads as waiting.
     */
    private static String videoStateText(int state) {
        switch (state) {
            case com.youku.service.download.DownloadInfo.STATE_FINISH:
                return "已下载";
            case com.youku.service.download.DownloadInfo.STATE_PAUSE:
                return "已暂停";
            case com.youku.service.download.DownloadInfo.STATE_EXCEPTION:
                return "下载失败";
            case com.youku.service.download.DownloadInfo.STATE_DOWNLOADING:
                return "下载中";
            default:
                return "等待中";
        }
    }

    /**
     * Exactly one of video and file is set; title and state choose their source by testing video.
     */
    private static class Row {
        final com.youku.service.download.DownloadInfo video;
        final DownloadInfo file;

        Row(com.youku.service.download.DownloadInfo video, DownloadInfo file) {
            this.video = video;
            this.file = file;
        }

        String title() {
            return video != null ? video.title : file.getFileName();
        }

        String state() {
            return video != null ? videoStateText(video.state) : stateText(file.getState());
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Row getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so both texts are set on every call and no stale title or state
            // remains.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_download, null);
            }
            Row row = mRows.get(position);
            ((TextView) SimpleViewHolder.get(convertView, R.id.tv_download_title)).setText(row.title());
            ((TextView) SimpleViewHolder.get(convertView, R.id.tv_download_state)).setText(row.state());
            return convertView;
        }
    }
}
