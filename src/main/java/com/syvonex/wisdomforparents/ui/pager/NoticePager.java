/*
 * Shows a paged list of teaching notices inside the Notice activity, loaded from the server with
 * pull-down and pull-up refresh. When stuId is set, it asks the class notice endpoint for that
 * student and labels rows with the class name; otherwise it asks the school endpoint and labels
 * rows with the teacher name. pageNum and pullType are shared by the refresh listener, the request
 * callback and initNoticeData: a pull-down resets to page 1 and replaces the list and adapter,
 * while a pull-up moves to the next page and appends. The constructor only builds the view, so
 * initData must be called to load the first page.
 */
package com.syvonex.wisdomforparents.ui.pager;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ClassNotice;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.Notice;
import com.syvonex.wisdomforparents.ui.view.CollapsibleTextView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;

public class NoticePager implements View.OnClickListener {
    public static final String TAG = "NoticePager";
    public View mRootView;

    private boolean isClassNotice =  true;
    private PullToProcessStateListView mLvNotice;
    private ClassNotice mClassNotice;
    private List<ClassNotice.DataEntity> mNoticDataList;
    private NoticeAdapter mAdapter;
    private VolleyManager mVolleyManager;
    private Gson mGson;
    private RelativeLayout mLlFacechoose;
    private Button mBtnSend;
    private EditText mEtComment;
    private ImageView mBtnFace;
    private int mKeyBoard;
    private ViewPager mVp_face;
    private FaceConversionUtil mFaceConversionUtil;
    private String mContent;

    /**
     * Stays null until a refresh or initData sets it. initNoticeData treats null like a pull-down
     * and replaces the list, and an empty reply under null shows Emptydata.
     */
    private PullToRefreshBase.PullType pullType= null;
    /**
     * One-based page index sent with each request; only pull-down and initData reset it to 1.
     */
    private int pageNum = 1;
    private BitmapUtils mBitmapUtils;
    private String userId;
    private LinearLayout mRoot;
    private LinearLayout mLlComment;
    private float mDensity;
    private LinearLayout layout_point;
    private Notice mContext;
    private String stuId;

    /**
     * Inflates the list view right away; no request is made until initData or a refresh.
     */
    public NoticePager(Notice context, String stuId){
        this.mContext = context;
        this.stuId = stuId;
        mRootView = getRootView();
    }

    public void setPullType(PullToRefreshBase.PullType pullType){
        this.pullType = pullType;
    }

    /**
     * Each call inflates a new layout and points mLvNotice at its list, so later state updates act
     * on the most recently built view; the constructor keeps its result in mRootView.
     */
    public View getRootView() {
        View view = View.inflate(mContext, R.layout.lv_notice,null);
        mRoot = (LinearLayout) view.findViewById(R.id.root);
        mDensity = mContext.getResources().getDisplayMetrics().density;

        mLvNotice = (PullToProcessStateListView) view.findViewById(R.id.lv_notice);

        mLvNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.PullType pullType) {
                // Back to page 1, so the reply replaces the list instead of adding to it.
                pageNum = 1;
                setPullType(pullType);
                getDataFromService();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.PullType pullType) {
                // The page number is advanced before the request. An empty reply steps it back in
                // onSucceed, a failed request in onFailure.
                pageNum++;
                setPullType(pullType);
                getDataFromService();
            }
        });

        return view;
    }

    public void setPageNum(int pageNum){
        this.pageNum = pageNum;
    }

    /**
     * The first load runs as a pull-down from page 1, so it builds the adapter, and an empty reply
     * shows Emptydata.
     */
    public void initData() {
        setPageNum(1);
        setPullType(PullToRefreshBase.PullType.PullDown);
        getDataFromService();
    }

    public void getDataFromService() {
        HashMap<String , String> map = new HashMap<>();
        // A new BitmapUtils is made for each request. The adapter reads the field when it draws
        // rows, so it uses the latest one.
        mBitmapUtils = new BitmapUtils(mContext);
        map.put("pageNum",pageNum+"");
        map.put("pageSize","10");
        if (!TextUtils.isEmpty(stuId)){
            map.put("stuId",stuId);
        }

        // The endpoint follows stuId: with a student id it fetches the class notices for that
        // student, without one the school notices.
        String action = TextUtils.isEmpty(stuId) ? "/app/querySchoolTeachNotice_app.kq" : "/app/queryClassTeachNotice_parent_app.kq";
        mGson = new Gson();
        mVolleyManager = VolleyManager.getInstance();
        mVolleyManager.getString(Constants.SERVER + action, map, "ClassNotice", new NetResult<String>() {
            @Override
            public void onSucceed(String result) {
                mClassNotice = mGson.fromJson(result, ClassNotice.class);
                if (mClassNotice != null) {
                    Log.e(TAG, "pageNum:::" + pageNum + "---" + result);
                    String code = mClassNotice.getCode();
                    // Only code 200 is handled as success; any other code, and a reply that parses
                    // to null, goes to onFailure.
                    switch (Integer.valueOf(code)) {
                        case 200:
                            // The list is updated before the state is chosen, so Succeed shows
                            // rows that are already in the adapter.
                            initNoticeData();
                            if (mClassNotice.getData().size() > 0){
                                mLvNotice.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                            }else {
                                if (pullType!=null&&pullType == PullToRefreshBase.PullType.PullDown){
                                    mLvNotice.setProcessState(PullToProcessStateListView.ProcessState.Emptydata);
                                }

                                if (pullType!=null&&pullType == PullToRefreshBase.PullType.PullUp){
                                    // Trace: after a pull-down pageNum is 1, and two pull-ups make
                                    // it 3. If page 3 comes back empty, it drops to 2, so the next
                                    // pull-up asks for page 3 again, and the rows already shown
                                    // stay.
                                    pageNum--;
                                    mLvNotice.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                                }

                                if (pullType == null){
                                    mLvNotice.setProcessState(PullToProcessStateListView.ProcessState.Emptydata);
                                }
                            }

                            break;
                        default:
                            // Routing a non-200 code through onFailure gives it the same page
                            // rollback and TimeOut state as a network error.
                            onFailure(null);
                            break;
                    }
                } else {
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(VolleyError e) {
                // A failed pull-up asks for the same page next time.
                if (pullType == PullToRefreshBase.PullType.PullUp) {
                    pageNum--;
                }
                // Every failure, including a bad reply code, ends in the TimeOut state.
                mLvNotice.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }
        });
    }

    /**
     * A pull-up appends the new page to the current list, and if no list was loaded yet the page
     * is dropped. Any other pull type replaces the list with the reply's data and installs a new
     * adapter; either way the adapter is then told to redraw.
     */
    private void initNoticeData() {
        if (pullType!=null && pullType == PullToRefreshBase.PullType.PullUp){
            List<ClassNotice.DataEntity> moreData = mClassNotice.getData();
            if (mNoticDataList != null){
                mNoticDataList.addAll(moreData);
            }
        }else {
            mNoticDataList = mClassNotice.getData();
            mAdapter = new NoticeAdapter(isClassNotice);
            mLvNotice.setAdapter(mAdapter);
        }
        // mAdapter is still null when a pull-up arrives before any pull-down has built it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Reads the outer mNoticDataList on each call, so rows appended by initNoticeData appear after
     * notifyDataSetChanged without a new adapter.
     */
    private class NoticeAdapter extends BaseAdapter{
        public NoticeAdapter(boolean isClassNotice) {

        }

        @Override
        public int getCount() {
            return mNoticDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNoticDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ClassNotice.DataEntity classNoticeItem = (ClassNotice.DataEntity) getItem(position);

            // A recycled row reuses the holder stored in its tag, so findViewById runs once per
            // inflated row.
            if (convertView == null){
                holder = new ViewHolder() ;
                convertView = View.inflate(mContext, R.layout.item_listview_notice,null);
                holder.iv_userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.noticeContent = (CollapsibleTextView) convertView.findViewById(R.id.noticecontent);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The image tag stores the full URL last loaded into the view. A recycled row already
            // showing SERVER plus the same head URL skips the reload. A row with no head URL gets
            // the default picture and a cleared tag, so a later item with a URL loads it.
            if (TextUtils.isEmpty(classNoticeItem.getHeadImgUrl())){
                holder.iv_userHead.setImageResource(R.drawable.maghead);
                holder.iv_userHead.setTag(null);
            }else {
                if (!(Constants.SERVER + classNoticeItem.getHeadImgUrl()).equals(holder.iv_userHead.getTag())){
                    mBitmapUtils.display(holder.iv_userHead, Constants.SERVER + classNoticeItem.getHeadImgUrl());
                    holder.iv_userHead.setTag(Constants.SERVER + classNoticeItem.getHeadImgUrl());
                }
            }
            holder.noticeContent.setDesc(classNoticeItem.getContent());
            holder.tv_time.setText(switchDay(classNoticeItem.getCreateTime()));

            // The label matches the endpoint chosen in getDataFromService: class name for a
            // student's class notices, teacher name for school notices.
            if (!TextUtils.isEmpty(stuId)){
                holder.tv_name.setText(classNoticeItem.getClassName());
            }else {
                holder.tv_name.setText(classNoticeItem.getTeachName());
            }

            return convertView;
        }
    }

    /**
     * Holds the views found for one row, kept in the row's tag.
     */
    public class ViewHolder{
        public ImageView iv_userHead;
        public TextView tv_name;
        public TextView desc_op_tv;
        public TextView tv_time;
        public CollapsibleTextView noticeContent;
        public LinearLayout ll_notice_icon;
    }

    private String switchDay(String createTime) {
        return createTime;
    }

}
