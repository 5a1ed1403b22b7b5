/*
 * Plays a Youku video in an embedded player and lists related materials fetched from the app's
 * server. onCreate wires the views, builds a player manager whose callbacks react to
 * initialization and screen-size changes, reads the intent extras, requests the related list and
 * finally initializes the player view. When initialization succeeds, the manager's callback stores
 * the player and starts playback through goPlay. The fields vid, local_vid, isFromLocal and title
 * decide what is played and what a download takes, while relativeLists backs the list adapter.
 * Each lifecycle, key, configuration and search event is forwarded to the player manager.
 */
package com.syvonex.wisdomforparents.youku;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baseproject.utils.Logger;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.MaterialResBean;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.YoukuPlayInfoBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.SimpleViewHolder;
import com.syvonex.wisdomforparents.ui.adapter.VolleyBitmapCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.player.ApiManager;
import com.youku.player.VideoQuality;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;
import com.youku.service.download.OnCreateDownloadListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerActivity extends Activity {

    /**
     * Receives the activity's lifecycle, key and configuration events; its onInitializationSuccess
     * callback is where youkuPlayer is set.
     */
    private YoukuBasePlayerManager basePlayerManager;

    private YoukuPlayerView mYoukuPlayerView;
    /**
     * Stays null until the manager's initialization callback runs, and both goPlay overloads call
     * methods on it.
     */
    private YoukuPlayer youkuPlayer;

    /**
     * Chooses between local_vid and vid in goPlay and doDownload; set from the intent and cleared
     * when a related item is played.
     */
    private boolean isFromLocal = false;
    private String local_vid;//优酷ID
    /**
     * Online video id that is played and downloaded; set from id, from a fixed default, or from a
     * clicked related item.
     */
    private String vid;
    /**
     * Starts as an empty string, so a local launch that never reads the "vid" extra still selects
     * the default vid; a missing extra yields null, which TextUtils.isEmpty also treats as empty.
     */
    private String id = "";

    private String title;
    private String introduction;
    /**
     * Sent as the only parameter of the detail request; null if the extra is absent.
     */
    private String resourceId;

    private DownloadInfo downloadInfo;

    private VolleyManager mVolleyManager = VolleyManager.getInstance();

    private ListView mListView;
    private TextView subjectTv;
    private TextView describeTv;
    private TextView titleTv;
    private ImageButton downloadBtn;
    private ImageButton mIbtnBack;
    private ImageLoader imageLoader;

    ListAdapter listAdapter;
    /**
     * Backing list of the adapter; it is refilled in place, so the adapter keeps reading the same
     * instance.
     */
    List<MaterialResBean> relativeLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second);

        // Must run before getIntentData, which writes into subjectTv and describeTv, and before
        // titleTv.setText below.
        initView();

        basePlayerManager = new YoukuBasePlayerManager(this) {
            @Override
            public void setPadHorizontalLayout() {
            }

            @Override
            public void onInitializationSuccess(YoukuPlayer player) {
                addPlugins();// 添加插件
                youkuPlayer = player;
                goPlay();
            }

            @Override
            public void onSmallscreenListener() {
                // Small screen hides the title bar text and full screen shows it; both clear the
                // player's debug text.
                titleTv.setVisibility(View.INVISIBLE);
                mYoukuPlayerView.setDebugText("");
            }

            @Override
            public void onFullscreenListener() {
                titleTv.setVisibility(View.VISIBLE);
                mYoukuPlayerView.setDebugText("");
            }
        };
        // The manager's onCreate has to come before the player view is initialized with it further
        // down.
        basePlayerManager.onCreate();

        getIntentData(getIntent());
        titleTv.setText(title);

        // Example: extra "vid" = "abc" gives vid "abc"; no extra gives null, so the fixed default
        // is used.
        if (TextUtils.isEmpty(id)) {
            vid = "XODQwMTY4NDg0";
        } else {
            vid = id;
        }
        Log.d("PlayerDebug", "id = " + id);
        // landScreen is only changed in onConfigurationChanged, so in a new instance it is still
        // false here and the request is always sent.
        if (!landScreen) {
            // 网络请求
            initData(id);
        }

        mYoukuPlayerView = (YoukuPlayerView) findViewById(R.id.full_holder);
        // Small screen takes full width with content height; full screen fills the parent in both
        // directions.
        mYoukuPlayerView
                .setSmallScreenLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mYoukuPlayerView
                .setFullScreenLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Initialization comes last, after both layouts are set; its success later triggers
        // onInitializationSuccess and so the first goPlay.
        mYoukuPlayerView
                .initialize(basePlayerManager);
    }

    private void initView() {
        downloadBtn = (ImageButton) findViewById(R.id.id_youku_download_start);
        downloadBtn.setOnClickListener(listener);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mIbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Thumbnails load through the shared Volley request queue with a VolleyBitmapCache.
        imageLoader = new ImageLoader(mVolleyManager.mRequestQueue, new VolleyBitmapCache());

        mListView = (ListView) findViewById(R.id.id_youku_avi_listview);
        listAdapter = new ListAdapter();
        mListView.setAdapter(listAdapter);

        subjectTv = (TextView) findViewById(R.id.id_second_subject);
        describeTv = (TextView) findViewById(R.id.id_second_describe);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read straight from relativeLists, since getItem returns null. The row's
                // title is what a download is then named.
                goPlay(relativeLists.get(position).getVideoId());
                title = relativeLists.get(position).getTitle();
                subjectTv.setText(relativeLists.get(position).getTitle());
                describeTv.setText(relativeLists.get(position).getIntroduction());
                titleTv.setText(relativeLists.get(position).getTitle());
            }
        });

        // Found after the item listener is attached; that listener only reads titleTv when a row
        // is clicked.
        titleTv = (TextView) findViewById(R.id.id_youku_title);
    }

    /**
     * Shared click handler; only the download button's id leads to an action.
     */
    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_youku_download_start:
                    doDownload();
                    break;
                default:
                    break;
            }
        }
    };

    private void initData(String id) {
        Log.d("PlayerDebug", "网络请求");
        // Posts the resourceId from the intent with the tag "playerActivity"; failures are only
        // logged.
        String requestUrl = Constants.SERVER + Constants.EDU_RESOURCE_DETAIL;
        HashMap<String, String> map = new HashMap<>();
        map.put("resourceId", resourceId);
        mVolleyManager.postString(requestUrl, map, "playerActivity", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("PlayerDebug", "网络请求失败");
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("PlayerDebug", " player reponse ---->" + response.toString());
                Gson gson = new Gson();
                // The TypeToken keeps the generic argument so Gson can build YoukuPlayInfoBean
                // inside ResponseBean.
                Type type = new TypeToken<ResponseBean<YoukuPlayInfoBean>>() {
                }.getType();
                ResponseBean<YoukuPlayInfoBean> responseBean = gson.fromJson(response.toString(), type);
                // Only code 200 counts as success; any other code shows a toast and leaves the
                // list as it was.
                if (responseBean.getCode() == 200) {
                    YoukuPlayInfoBean youkuPlayerInfoBean = responseBean.getData();
                    List<MaterialResBean> resBeanList = youkuPlayerInfoBean.getOtherList();
                    // A null or empty otherList keeps the rows already shown instead of clearing
                    // them.
                    if (resBeanList != null && resBeanList.size() > 0) {
                        relativeLists.clear();
                        relativeLists.addAll(resBeanList);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(PlayerActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 返回监听
    @Override
    public void onBackPressed() {
        Logger.d("PlayerTrace", "onBackPressed before super");
        super.onBackPressed();
        Logger.d("PlayerTrace", "onBackPressed");
        // The player manager is told about the back press only after the activity's own handling.
        basePlayerManager.onBackPressed();
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        basePlayerManager.onConfigurationChanged(newConfig);
        // Recorded after forwarding, so it reflects the new orientation for later reads.
        landScreen = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        basePlayerManager.onDestroy();
    }

    public boolean landScreen = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager handles the key first; when it asks for the default handling too, the
        // activity's result replaces its own.
        boolean isSuper = basePlayerManager.onKeyDown(keyCode, event);
        if (basePlayerManager.shouldCallSuperKeyDown())
            isSuper = super.onKeyDown(keyCode, event);

        return isSuper;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        basePlayerManager.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        basePlayerManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        basePlayerManager.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        // Search is left entirely to the player manager.
        return basePlayerManager.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        basePlayerManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        basePlayerManager.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the extras and restarts playback on the already initialized player, with vid
        // chosen as in onCreate.
        getIntentData(intent);
        vid = TextUtils.isEmpty(id) ? "XODQwMTY4NDg0" : id;
        goPlay();
    }

    private void getIntentData(Intent intent) {
        // A null intent leaves every field unchanged. For a local launch id is not read, so it
        // keeps its earlier value.
        if (intent != null) {
            isFromLocal = intent.getBooleanExtra("isFromLocal", false);
            if (isFromLocal) {
                local_vid = intent.getStringExtra("video_id");
            } else {
                id = intent.getStringExtra("vid");
            }
            // Title and introduction are shown at once in the subject and description views.
            resourceId = intent.getStringExtra("resourceId");

            title = intent.getStringExtra("title");
            subjectTv.setText(title);
            introduction = intent.getStringExtra("introduction");
            describeTv.setText(introduction);
        }
    }

    private void goPlay() {
        Log.d("PlayerDebug", "vid = " + vid);
        if (isFromLocal) {
            youkuPlayer.playLocalVideo(local_vid);
        } else {
            youkuPlayer.playVideo(vid);
        }
    }

    private void goPlay(String videoId) {
        // Related items always play online, and a download then takes that video.
        vid = videoId;
        isFromLocal = false;
        youkuPlayer.playVideo(videoId);
    }

    /**
     * The quality change is delegated to ApiManager; a result of 0 is reported as an unsupported
     * quality, and any exception's message is shown as a toast.
     */
    private void change(VideoQuality quality) {
        try {
            int result = ApiManager.getInstance().changeVideoQuality(quality,
                    basePlayerManager);
            if (result == 0) {
                Toast.makeText(this, "不支持此清晰度", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The download is named after the current title, which a related-item click overwrites.
     */
    private void doDownload() {
        DownloadManager mDownloadManager = DownloadManager.getInstance();
        // Downloads the video being watched: the local one, the default vid or a related item.
        mDownloadManager.createDownload(isFromLocal ? local_vid : vid, title,
                new OnCreateDownloadListener() {
                    @Override
                    public void onfinish(boolean isNeedRefresh) {
                    }
                });

    }

    /**
     * Adapter over relativeLists, showing a thumbnail and title per row.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return relativeLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no view to recycle; a recycled view has every
            // field set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.edu_list_item, null);
            }
            NetworkImageView thumb = SimpleViewHolder.get(convertView, R.id.edu_list_thumb);
            TextView title = SimpleViewHolder.get(convertView, R.id.edu_list_title);
            TextView downloadTitle = SimpleViewHolder.get(convertView, R.id.edu_list_download_size);
            TextView downloadDetail = SimpleViewHolder.get(convertView, R.id.edu_list_download_detail);
            ImageButton downloadBtn = SimpleViewHolder.get(convertView, R.id.edu_list_downlaod_btn);

            // The per-row download button is hidden in this list.
            downloadBtn.setVisibility(View.INVISIBLE);
            thumb.setImageUrl(relativeLists.get(position).getThumbnailPath(), imageLoader);
            title.setText(relativeLists.get(position).getTitle());
            return convertView;
        }
    }

}
