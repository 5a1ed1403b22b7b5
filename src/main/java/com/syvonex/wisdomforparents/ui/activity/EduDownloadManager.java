/*
 * Lists downloads from the download service in one ListView, finished items first and then those
 * in progress. initData rebuilds the shared list in place. The adapter receives both that list and
 * the handler, so a MSG_STATE_CHANGE message sent to the handler rebuilds the list and refreshes
 * the view on the thread that created the activity. The title bar's left button closes the screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.adapter.YoukuDownloadAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class EduDownloadManager extends BaseActivity {

    private BaseTitleBar mBaseTitleBar;
    private ListView mListView;
    private YoukuDownloadAdapter mYoukuDownloadAdapter;
    private DownloadManager downloadManager;
    private static final int MSG_STATE_CHANGE = 0;
    /**
     * The adapter holds this same list object, so initData clears and refills it rather than
     * replacing it; a new list would leave the adapter showing the old one.
     */
    private ArrayList<DownloadInfo> downloadingList_show = new ArrayList<>();

    /**
     * Created on the main thread, so messages run there; the list is rebuilt before
     * notifyDataSetChanged so the adapter redraws from the new contents.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STATE_CHANGE:
                    initData();
                    mYoukuDownloadAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_download_manager);
        initViews();
        initData();
    }

    private void initData() {
        Log.d("demo_dev", "initData");
        // Clearing first keeps repeated calls from duplicating entries.
        downloadingList_show.clear();

        downloadManager = DownloadManager.getInstance();

        // Only map values are used, so the order within each group follows each map's own
        // iteration order.
        Iterator itering = downloadManager.getDownloadingData().entrySet().iterator(); // 获得map的Iterator
        Iterator iterated = downloadManager.getDownloadedData().entrySet().iterator(); // 获得map的Iterator

        // first show done
        while (iterated.hasNext()) {
            Map.Entry<String, DownloadInfo> entry = (Map.Entry<String, DownloadInfo>) iterated.next();
            DownloadInfo info = entry.getValue();
            downloadingList_show.add(info);
        }

        // second downloading
        while (itering.hasNext()) {
            Map.Entry<String, DownloadInfo> entry = (Map.Entry<String, DownloadInfo>) itering.next();
            DownloadInfo info = entry.getValue();
            downloadingList_show.add(info);
        }

    }


    private void initViews() {
        /**基础bar设置*/
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_bar);
        mBaseTitleBar.setTitleName("下载管理");
        mBaseTitleBar.setTitleTextColor(Color.parseColor("#ffffffff"));
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaseTitleBar.setRightBtnVisible(true);


        /*初始化adapter*/
        mListView = (ListView) findViewById(R.id.id_edu_download_list);

        // Passing the handler lets the adapter trigger a rebuild through MSG_STATE_CHANGE.
        mYoukuDownloadAdapter = new YoukuDownloadAdapter(handler, this, downloadingList_show);
        mListView.setAdapter(mYoukuDownloadAdapter);

    }

}
