/*
 * Binds Youku download tasks to rows with a title, a circular progress ring and one button whose
 * icon and action depend on the task state. The icon reflects the DownloadInfo state when the row
 * is bound, while the click handler reads the state again when clicked. A click pauses or starts
 * the task by id through the shared DownloadManager, or opens PlayerActivity for a finished video.
 * After that it posts message 0 to the caller's handler 100 ms later.
 */
package com.syvonex.wisdomforparents.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.view.RoundProgressBar;
import com.syvonex.wisdomforparents.youku.PlayerActivity;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.List;

public class YoukuDownloadAdapter extends BaseAdapter {
    private Context mContext;
    private List<DownloadInfo> lists;
    private Handler handler;
    /**
     * Singleton fetched once in the constructor and used for every row's pause and start calls.
     */
    DownloadManager downloadManager;

    public YoukuDownloadAdapter(Handler handler, Context context, List<DownloadInfo> lists) {

        this.handler = handler;
        this.mContext = context;
        this.lists = lists;
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public int getCount() {
        Log.d("AppDebug", "list.size : " + lists.size());
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the DownloadInfo, so getItem callers receive an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener captures this exact object; info.state is read again on each
        // click, not frozen at bind time.
        final DownloadInfo info = lists.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_youku_download, null);
        }
        final ImageButton pauseRestartBtn = SimpleViewHolder.get(convertView, R.id.id_pause_restart_imagebtn);
        final FrameLayout download = SimpleViewHolder.get(convertView, R.id.id_download);
        TextView downloadTitle = SimpleViewHolder.get(convertView, R.id.id_download_title);
        downloadTitle.setText(info.title);
        TextView downloadDetail = SimpleViewHolder.get(convertView, R.id.id_download_detail);
        // downloading, waiting, init and exception count as still active
        if (info.state == DownloadInfo.STATE_DOWNLOADING ||
                info.state == DownloadInfo.STATE_WAITING ||
                info.state == DownloadInfo.STATE_INIT ||
                info.state == DownloadInfo.STATE_EXCEPTION) {
            // A state matching none of these branches leaves the icon from the row's previous use.
            pauseRestartBtn.setImageResource(R.drawable.youku_downlaod_pause);
        } else if (info.state == DownloadInfo.STATE_PAUSE) {
            pauseRestartBtn.setImageResource(R.drawable.youku_download_restart);
        } else if (info.state == DownloadInfo.STATE_FINISH) {
            pauseRestartBtn.setImageResource(R.drawable.youku_dowbload_finish);

        }
        // Active states pause, a paused download restarts, and a finished one opens PlayerActivity
        // with the info attached.
        pauseRestartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (info.state == DownloadInfo.STATE_DOWNLOADING ||
                        info.state == DownloadInfo.STATE_WAITING ||
                        info.state == DownloadInfo.STATE_INIT ||
                        info.state == DownloadInfo.STATE_EXCEPTION) {
                    // Only the task id is passed, so the manager looks up the task itself.
                    downloadManager.pauseDownload(info.taskId);
                    pauseRestartBtn.setImageResource(R.drawable.youku_downlaod_pause);
                    info.getProgress();
                    Log.d("AppDebug", "info.getProgress" + info.getProgress());
                } else if (info.state == DownloadInfo.STATE_PAUSE) {
                    downloadManager.startDownload(info.taskId);
                    pauseRestartBtn.setImageResource(R.drawable.youku_download_restart);
                } else if (info.state == DownloadInfo.STATE_FINISH) {

                    pauseRestartBtn.setImageResource(R.drawable.youku_dowbload_finish);
                    Intent intent = new Intent();
                    // Runs only when the state read at click time is finished, even if the row was
                    // bound earlier in another state.
                    intent.setClass(mContext, PlayerActivity.class);
                    // PlayerActivity plays a downloaded video from these keys.
                    intent.putExtra("isFromLocal", true);
                    intent.putExtra("video_id", info.videoid);
                    intent.putExtra("title", info.title);
                    mContext.startActivity(intent);
                }
                // Sent on every click whatever the state, including a state no branch matched.
                // what 0 is the only content the handler receives, and the 100 ms delay delivers
                // it after this click handler has returned.
                Message mesg = new Message();
                mesg.what = 0;
                handler.sendMessageDelayed(mesg, 100);
            }
        });
        RoundProgressBar downloadProgress = SimpleViewHolder.get(convertView, R.id.id_download_progress);
        // Max is reset on every bind because a recycled row may have shown a download of a
        // different size. Both size and progress are cast to int before they reach the ring.
        downloadProgress.setMax((int) info.size);
        downloadProgress.setProgress((int) info.getProgress());

        return convertView;
    }
}
