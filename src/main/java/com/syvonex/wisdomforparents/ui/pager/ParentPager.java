/*
 * Shows one category of resource material, picked by dictCode, as a pull-to-refresh list that the
 * server fills ten rows per page, and opens a matching screen when a row is tapped. The
 * constructor inflates the list, and initData must run to load page 1. Pull-down and pull-up hooks
 * reset or advance pageNum, record pullType and call getDataFromServer. The response is parsed
 * with Gson, and initServiceData either replaces the list and adapter or appends to the current
 * list. pageNum, pullType and mParentPagerList are shared between the refresh hooks, the network
 * callbacks and the adapter, so each request reads whatever the last hook set.
 */
package com.syvonex.wisdomforparents.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.OnlinePagerBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.LinkActivity;
import com.syvonex.wisdomforparents.ui.activity.MusicActivity;
import com.syvonex.wisdomforparents.ui.activity.PictureOnlineActivity;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.utills.ToastUtils;
import com.syvonex.wisdomforparents.youku.PlayerActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callers show mRootView and call initData. No load happens until then, so the list starts empty.
 */
public class ParentPager {

    public View mRootView;
    private Context mContext;
    private VolleyManager volleyManager = VolleyManager.getInstance();
    private String dictCode;
    /**
     * A null or PullDown value makes the next success replace the rows, and PullUp makes it append
     * them. It is set before each request and read when the reply arrives.
     */
    private PullToRefreshBase.PullType pullType = null;
    /**
     * One-based page index sent to the server. It is kept in step with the rows shown by stepping
     * it back on failed or empty pull-ups.
     */
    private int pageNum = 1;

    private PullToProcessStateListView mLvParentClassroom;
    /**
     * The last parsed response, replaced on each successful reply.
     */
    private OnlinePagerBean mParentBean;
    /**
     * The list the adapter reads. After a replace load it is the very list parsed from that reply,
     * and later pull-ups add to it in place.
     */
    private ArrayList<OnlinePagerBean.OnlinePager> mParentPagerList;
    private ParentBaseAdapter mParentBaseAdapter;

    public ParentPager(Context context, String dictCode) {
        this.dictCode = dictCode;
        this.mContext = context;
        // mContext must already be set here because getRootView inflates with it.
        this.mRootView = getRootView();
    }

    public void setPullType(PullToRefreshBase.PullType pullType) {
        this.pullType = pullType;
    }

    /**
     * Each call inflates a new layout and repoints mLvParentClassroom at it. The constructor calls
     * it once to build mRootView.
     */
    public View getRootView() {
        View rootView = View.inflate(mContext, R.layout.lv_parent_classroom, null);
        mLvParentClassroom = (PullToProcessStateListView) rootView.findViewById(R.id.lv_parent_classroom);
        mLvParentClassroom.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                // A pull-down always restarts at the first page, so the rows it loads replace
                // everything shown.
                pageNum = 1;
                setPullType(pullType);
                getDataFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                // pageNum moves ahead before the request and is moved back if that page is empty or
                // does not come.
                pageNum++;
                setPullType(pullType);
                getDataFromServer();
            }
        });
        return rootView;
    }

    public void initData() {
        // A fresh load replaces the rows, whatever the last pull was.
        setPullType(null);
        pageNum = 1;
        getDataFromServer();
    }

    private void getDataFromServer() {
        // For example, pageNum 3 asks the server for the third block of 10 rows of this dictCode.
        HashMap<String, String> map = new HashMap<>();
        map.put("dictCode", dictCode);
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", "10");
        volleyManager.getString(Constants.SERVER + "/app/queryResourceMaterialSchool_app.kq", map, "parentpager", new NetResult<String>() {

            @Override
            public void onFailure(VolleyError volleyError) {
                // Every request error is shown as a timeout; a failed pull-up asks for the same page
                // next time.
                if (pullType == PullToRefreshBase.PullType.PullUp) {
                    // Undoes the pageNum++ from onPullUpToRefresh. For example, a failed request
                    // for page 3 leaves pageNum at 2, so the next pull-up asks for 3 again.
                    --pageNum;
                }
                mLvParentClassroom.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(String jsonObject) {
                Gson gson = new Gson();
                mParentBean = gson.fromJson(jsonObject, OnlinePagerBean.class);
                if (mParentBean != null) {
                    // Any code but 200, like an empty reply, is a failed request.
                    switch (mParentBean.code) {
                        case 200:
                            Log.e("ParentPager", pageNum + "::::" + jsonObject);
                            // Runs before the size check, so a replace load that brings zero rows
                            // still swaps in the empty list.
                            initServiceData();
                            // With code 200 the data list is read without a null check.
                            if (mParentBean.data.size() > 0) {
                                mLvParentClassroom.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                            } else {
                                // An empty page on pull-down shows a toast. On pull-up it steps
                                // pageNum back, so page 2 that came back empty is asked for again
                                // on the next pull-up.
                                if (pullType != null && pullType == PullToRefreshBase.PullType.PullDown) {
                                    ToastUtils.showToast(mContext, "没有更多数据");
                                } else if (pullType != null && pullType == PullToRefreshBase.PullType.PullUp) {
                                    --pageNum;
                                }
                                mLvParentClassroom.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                            }
                            break;
                        default:
                            // onFailure does not read its argument, so passing null reaches the
                            // same page rollback and TimeOut state as a network error.
                            onFailure(null);
                            break;
                    }
                } else {
                    onFailure(null);
                }
            }

        });
    }

    /**
     * Applies the reply in mParentBean to the list, either appending or rebuilding, then wires row
     * clicks.
     */
    private void initServiceData() {
        if (pullType != null && pullType == PullToRefreshBase.PullType.PullUp){
            ArrayList<OnlinePagerBean.OnlinePager> moreData = mParentBean.data;
            if (moreData.size() > 0){
                // Appends to the list the current adapter holds, so notifyDataSetChanged is enough
                // and the scroll position is kept.
                mParentPagerList.addAll(moreData);
                mParentBaseAdapter.notifyDataSetChanged();
            }
        }else {
        // Any load other than a pull-up builds a new adapter, and with it a new BitmapUtils, for
        // the new rows.
        mParentPagerList = mParentBean.data;
        mParentBaseAdapter = new ParentBaseAdapter();
        mLvParentClassroom.setAdapter(mParentBaseAdapter);}
        // The listener is set again on every success. It reads mParentPagerList only at click
        // time, so rows appended later are found.
        mLvParentClassroom.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnlinePagerBean.OnlinePager onlinePager = mParentPagerList.get(position);
                // Boolean.valueOf gives true only for the text "true" in any case. Null or other
                // text counts as not a video.
                boolean video = Boolean.valueOf(onlinePager.isVideo);
                // Type 0 rows open a web page whose relative linkUrl is joined to the server
                // address.
                if (onlinePager.type == 0){
                    String linkUrl = onlinePager.linkUrl;
                    Intent intent = new Intent(mContext,LinkActivity.class);
                    intent.putExtra("link",Constants.SERVER+linkUrl);
                    intent.putExtra("title",onlinePager.title);
                    Log.i("url:",Constants.SERVER+linkUrl);
                    mContext.startActivity(intent);
                }else {
                    if (video) {
                        String title = onlinePager.title;
                        String resourceId = onlinePager.resourceId;
                        String vid = onlinePager.videoId;
                        String introduction = onlinePager.introduction;
                        // A video row with no resourceId opens nothing.
                        if (resourceId != null) {
                            Intent intent = new Intent(mContext, PlayerActivity.class);
                            intent.putExtra("resourceId", resourceId);
                            intent.putExtra("vid", vid);
                            intent.putExtra("title",title);
                            intent.putExtra("introduction",introduction);
                            mContext.startActivity(intent);
                        }
                    } else {
                        String filePath = onlinePager.filePath;
                        // Takes the extension with its dot from the last dot on, for example
                        // ".PNG" from "img/a.PNG". The path must contain a dot, and matching
                        // ignores case.
                        String substring = filePath.substring(filePath.lastIndexOf("."));
                        if (".jpg".equalsIgnoreCase(substring) || ".tiff".equalsIgnoreCase(substring)
                                || ".bmp".equalsIgnoreCase(substring) || ".png".equalsIgnoreCase(substring)
                                || ".gif".equalsIgnoreCase(substring)) {
                            // Images open the picture screen with the full path, thumbnail and a
                            // code string.
                            Intent intent = new Intent(mContext, PictureOnlineActivity.class);
                            intent.putExtra("resourceId",onlinePager.resourceId);
                            intent.putExtra("title",onlinePager.title);
                            intent.putExtra("filePath",onlinePager.filePath);
                            intent.putExtra("thumbnailPath",onlinePager.thumbnailPath);
                            intent.putExtra("code","tupian");
                            mContext.startActivity(intent);
                        } else if (".mp3".equalsIgnoreCase(substring) || ".wav".equalsIgnoreCase(substring)
                                || ".wma".equalsIgnoreCase(substring)) {
                            // Audio files open MusicActivity with the file path and a code string.
                            Intent intent = new Intent(mContext, MusicActivity.class);
                            intent.putExtra("filePath",filePath);
                            intent.putExtra("title",onlinePager.title);
                            intent.putExtra("resourceId",onlinePager.resourceId);
                            intent.putExtra("thumbnailPath",onlinePager.thumbnailPath);
                            intent.putExtra("code","yinyue");
                            mContext.startActivity(intent);
                        } else if (".ppt".equalsIgnoreCase(substring) || ".pptx".equalsIgnoreCase(substring)
                                || ".docx".equalsIgnoreCase(substring) || ".doc".equalsIgnoreCase(substring)
                                || ".pdf".equalsIgnoreCase(substring) || ".txt".equalsIgnoreCase(substring) || ".xlsx".equalsIgnoreCase
                                (substring) || ".xls".equalsIgnoreCase(substring)) {
                            // Documents also open MusicActivity but with a different code string.
                            // An extension outside the listed groups opens nothing.
                            Intent intent = new Intent(mContext, MusicActivity.class);
                            intent.putExtra("filePath", filePath);
                            intent.putExtra("title",onlinePager.title);
                            intent.putExtra("resourceId",onlinePager.resourceId);
                            intent.putExtra("thumbnailPath",onlinePager.thumbnailPath);
                            intent.putExtra("code","wendang");
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    /**
     * Divides by 1024 and cuts the text one digit after the dot without rounding. For example,
     * "2560" gives 2.5 and "2.5M", and "1000" gives 0.9765625 and "0.9M".
     */
    private String getFileSize(String fileSize) {
        String string = "" + Double.valueOf(fileSize) / 1024;
        String substring = string.substring(0, string.lastIndexOf(".") + 2);
        return substring + "M";
    }

    /**
     * Labels a row with the same extension groups as the click handling. Video wins over the file
     * path, and an extension in no group gives null.
     */
    public String getFileType(OnlinePagerBean.OnlinePager item) {
        String type = null;
        boolean video = Boolean.valueOf(item.isVideo);
        if (video) {
            type = "视频";
        } else {
            String filePath = item.filePath;
            String substring = filePath.substring(filePath.lastIndexOf("."));
            if (".jpg".equalsIgnoreCase(substring) || ".tiff".equalsIgnoreCase(substring)
                    || ".bmp".equalsIgnoreCase(substring) || ".png".equalsIgnoreCase(substring)
                    || ".gif".equalsIgnoreCase(substring)) {
                type = "图片";
            } else if (".mp3".equalsIgnoreCase(substring) || ".wav".equalsIgnoreCase(substring)
                    || ".wma".equalsIgnoreCase(substring)) {
                type = "音乐";
            } else if (".ppt".equalsIgnoreCase(substring) || ".pptx".equalsIgnoreCase(substring)
                    || ".docx".equalsIgnoreCase(substring) || ".doc".equalsIgnoreCase(substring)
                    || ".pdf".equalsIgnoreCase(substring) || ".txt".equalsIgnoreCase(substring) || ".xlsx".equalsIgnoreCase
                    (substring) || ".xls".equalsIgnoreCase(substring)) {
                type = "文档";
            }
        }
        return type;
    }

    /**
     * Reads mParentPagerList live rather than holding its own copy, so the outer class changes the
     * rows and then notifies.
     */
    private class ParentBaseAdapter extends BaseAdapter {
        /**
         * Loads thumbnails from a URL into the row's ImageView.
         */
        BitmapUtils bitmapUtils = new BitmapUtils(mContext);
        @Override
        public int getCount() {
            return mParentPagerList.size();
        }

        @Override
        public OnlinePagerBean.OnlinePager getItem(int position) {
            return mParentPagerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OnlinePagerBean.OnlinePager item = getItem(position);
            ViewHolder viewHolder;
            // A new row view is inflated only when ListView has none to recycle. Its child views
            // are looked up once and kept in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_online_download, null);
                viewHolder.mTvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_item);
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The size and type line is hidden when the row has no fileSize, because getFileSize
            // cannot parse an empty value.
            if (!TextUtils.isEmpty(item.fileSize)) {
                viewHolder.mTvFileSize.setVisibility(View.VISIBLE);
                viewHolder.mTvFileSize.setText(getFileSize(item.fileSize) + " [" + getFileType(item) + "]");
            } else {
                viewHolder.mTvFileSize.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.thumbnailPath)){
                // Absolute thumbnail URLs are used as-is, relative ones are resolved against the server
                if (item.thumbnailPath.startsWith("http://")){
                    bitmapUtils.display(viewHolder.mImageView,item.thumbnailPath);
                }else {
                    bitmapUtils.display(viewHolder.mImageView,Constants.SERVER + item.thumbnailPath);
                }
            }else {
                // The placeholder is also set so that a recycled row does not keep the previous
                // item's thumbnail.
                viewHolder.mImageView.setImageResource(R.drawable.ic_empty_page);
            }
            viewHolder.mTitle.setText(item.title);
            return convertView;
        }
    }

    /**
     * Holds one row's child views between getView calls so that findViewById runs only when the
     * row is first inflated.
     */
    private class ViewHolder {
        public TextView mTvFileSize;
        public TextView mTitle;
        public ImageView mImageView;
        public ImageView ivArrow;
        public Button mBtnDownload;
    }

}
