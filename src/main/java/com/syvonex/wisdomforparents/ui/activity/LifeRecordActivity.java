/*
 * Shows a paged, pull-to-refresh list of a student's dynamic posts, under a header row with the
 * logged-in user's avatar and the student name and class from the launching intent. onCreate
 * builds the views, reads identity data, requests the first page and then wires the listeners.
 * initDataFromService sends stuId, pageNum and a page size of 10, and passes a code-200 reply to
 * initDynamicData, which either replaces the list and adapter or appends to the list. pageNum and
 * mMaxPageCount are shared by the pull listeners and the network callbacks: a pull-up raises
 * pageNum before its request, and a failed pull-up lowers it again. DynamicAdapter draws each
 * post, picks an ImageAdapter layout by image count and lets the author delete a post after a
 * confirm dialog; coming back from the detail or publish screen reloads from page one.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;
import com.syvonex.wisdomforparents.model.bean.LifeRecordBean;
import com.syvonex.wisdomforparents.model.bean.Userinfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.CircleImageView;
import com.syvonex.wisdomforparents.ui.view.ShowGridView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LifeRecordActivity extends BaseActivity implements
        View.OnClickListener {
    private PullToProcessStateListView mLv_dynamic;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private ImageButton mHead_back_action;
    private String mStuName;
    private TextView mHead_text;
    private Gson mGson;
    private ImageButton mAddDynamic;
    private DynamicAdapter mAdapter;
    private float mDensity;
    private String mUserId;
    private FaceConversionUtil mFaceConversionUtil;
    /**
     * Sent unchanged to DynamicDetailActivity as the "dynamic_type" extra whenever a row is
     * tapped.
     */
    private String dynamic_type = "";
    /**
     * Rows read by DynamicAdapter. A first load or pull-down replaces the list, a pull-up extends
     * it, and a successful delete shrinks it by one. It is null until the first code-200 reply.
     */
    private ArrayList<LifeRecordBean.DynamicList> mDynamicList;
    private BitmapUtils mBitmapUtils;
    private CircleImageView mImageView_userhead;
    private TextView mTextView_username;
    private TextView mTextView_classpost;
    /**
     * Taken from the selected student held in Constants, not from the intent, and sent as the
     * stuId of every list request.
     */
    protected String stuId;
    /**
     * One-based page number of the latest request. A pull-up raises it before asking, a pull-down
     * resets it to 1, and a failed pull-up lowers it back.
     */
    private int pageNum =1;
    /**
     * Page count from the latest code-200 reply. It is zero before any reply, so a pull-up that
     * comes before the first load only marks that there is no more data, because 1 < 0 is false.
     */
    private int mMaxPageCount;
    private List<Userinfo.DataEntity.ClassListEntity> mClass_list;
    private String mClass_data;
    private String mType;
    /**
     * Relative avatar path of the logged-in user. When it is non-empty it is appended to
     * Constants.SERVER.
     */
    private String mImghead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initData writes into the header views it creates and
        // starts a request whose reply drives mLv_dynamic.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_record);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mLv_dynamic = (PullToProcessStateListView) findViewById(R.id.lv_dynamic);
        mHead_back_action = (ImageButton) findViewById(R.id.head_back_action);
        mAddDynamic = (ImageButton) findViewById(R.id.head_search_action);
        // The header row is inflated on its own and added as a ListView header before any adapter
        // is set, so it scrolls with the posts. The head_search_action button serves as the
        // add-post button.
        View item_head = View.inflate(this,R.layout.item_life_record,null);
        mImageView_userhead = (CircleImageView) item_head.findViewById(R.id.imageView_userhead);
        mTextView_username = (TextView) item_head.findViewById(R.id.textView_username);
        mTextView_classpost = (TextView) item_head.findViewById(R.id.textView_classpost);
        mLv_dynamic.getRefreshableView().addHeaderView(item_head);

        mHead_text = (TextView) findViewById(R.id.head_text);
    }

    private void initData() {
        // The density converts the dp sizes used by both adapters into pixels, e.g. 12dp is 24 px
        // at density 2.0.
        mDensity = getResources().getDisplayMetrics().density;
        // Gson and BitmapUtils are created once and reused by the network callbacks and by both
        // adapters.
        if (mGson == null) {
            mGson = new Gson();
        }
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(this);
        }
        mFaceConversionUtil = FaceConversionUtil.getInstace();
        // The intent and login data must be read before the request, since initDataFromService
        // sends stuId. A null pull type makes the first load replace the list without changing
        // pageNum.
        getDataFromInent();
        initDataFromService(null);
        setAccountBaseData();
    }

    private void getDataFromInent() {
        // Only the student name and class come from the intent. The user id, avatar path and stuId
        // are read from the global login and student state in Constants.
        Intent intent = getIntent();
        mStuName = intent.getStringExtra("stuName");
        mUserId = Constants.getLogin().getData().getUserId();
        stuId = Constants.getmStuListEntity().getStuId();
        mImghead = Constants.getLogin().getData().getHeadImgUrl();
        mClass_data = intent.getStringExtra("stuClass");
    }

    private void setAccountBaseData() {
        // If the avatar path is null or empty, the bundled app logo is shown. Otherwise
        // BitmapUtils loads SERVER plus the path in the background.
        if (TextUtils.isEmpty(mImghead)){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
            mImageView_userhead.setImageBitmap(bitmap);
        }else{
            mBitmapUtils.display(mImageView_userhead, Constants.SERVER+mImghead);
        }
        // A missing "stuName" or "stuClass" extra gives null here, which leaves the header text
        // empty.
        mTextView_username.setText(mStuName);
        mTextView_classpost.setText(mClass_data);
    }

    /*
 * 从服务器端获取动态列表
 */
    private void initDataFromService(final PullToRefreshBase.PullType pullType) {
        // Only a pull-down (or a return from another screen) resets to the first page. A null
        // pullType (first load) keeps pageNum unchanged.
        if (pullType!=null&&pullType == PullToRefreshBase.PullType.PullDown) {
            pageNum =1;
        }
        // After two successful pull-ups, for example, pageNum is 3 and this request asks for page
        // 3 of size 10.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stuId", stuId);
        map.put("pageNum", pageNum+"");
        map.put("pageSize", "10");
        // The callback captures pullType, so the reply knows whether to append or replace and
        // whether a failure must give back a page.
        mVolleyManager.getString(Constants.SERVER
                        + Constants.QUERY_FAMILY_DYNAMIC, map,
                "query_dynamic_by_userid", new NetResult<String>() {

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        // A failed pull-up gives its page back, so the next pull-up asks for it
                        // again.
                        if (pullType == PullToRefreshBase.PullType.PullUp) {
                            pageNum--;
                        }
                        // TimeOut ends the loading indicator on every failure, including non-200
                        // codes that come here with a null error.
                        mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
                    }

                    @Override
                    public void onSucceed(String response) {
                        Log.e("fssd", response);
                        LifeRecordBean lifeRecordBean = mGson
                                .fromJson(response,
                                        LifeRecordBean.class);
                        // A null parse result is ignored, and the loading state is left as it is.
                        if (lifeRecordBean != null) {
                            // Only code 200 changes the list. Any other code gives a pull-up's
                            // page back and ends the loading as failed.
                            switch (lifeRecordBean.code) {
                                case 200:
                                    // This is stored before the rows change, so the next pull-up
                                    // compares pageNum with this reply's page count. For example,
                                    // pageCount 3 allows pull-ups to pages 2 and 3, and the one
                                    // after that only calls setHasMoreData(false).
                                    mMaxPageCount =lifeRecordBean.pageInfo.pageCount;
                                    initDynamicData(lifeRecordBean,pullType);
                                    mLv_dynamic
                                            .setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                                    break;
                                default:
                                    // The failure path is reused with a null error. That path
                                    // reads only pullType, so a pull-up here also lowers pageNum
                                    // again.
                                    onFailure(null);
                                    break;
                            }
                        }
                    }
                });
    }

    /*
  * 初始化动态数据
  */
    private void initDynamicData(LifeRecordBean myDynamic,PullToRefreshBase.PullType pullType) {
		// A pull-up appends the new page to the rows already shown.
		if (pullType!=null&&pullType == PullToRefreshBase.PullType.PullUp){
            ArrayList<LifeRecordBean.DynamicList> moreData = myDynamic.data;
            // New rows are appended to the same list object the adapter reads, so
            // notifyDataSetChanged shows them without a new adapter.
            if (mDynamicList !=null){
                mDynamicList.addAll(moreData);
            }
        }else {
            // A first load or a pull-down replaces the list and binds a new adapter to it.
            mDynamicList = myDynamic.data;
            mAdapter = new DynamicAdapter();
            mLv_dynamic.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

       /*
     * 删除动态记录
     */
    private void showDelDialog(final String id, final int position) {
        // The id goes to the server. position is used only to remove the local row after a
        // code-200 reply. The negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除这条动态？");
        builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDynamic(id, position);
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteDynamic(String id, final int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("dynamicId", id);
        mVolleyManager.getString(Constants.SERVER+Constants.DELETE_DYNAMIC, map, "delete_dynamic", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError volleyError) {

            }

            @Override
            public void onSucceed(String response) {
                DeleteDynamic deleteDynamic = mGson.fromJson(response,
                        DeleteDynamic.class);
                if (deleteDynamic != null) {
                    // Only code 200 removes the row. Other codes and network failures leave the
                    // list unchanged and show nothing.
                    switch (deleteDynamic.code) {
                        case 200:
                            Toast.makeText(LifeRecordActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Removing by index moves later rows up. notifyDataSetChanged redraws
                            // them, so their delete listeners capture the new positions.
                            mDynamicList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }

            }
        });
    }

    /**
     * 动态列表适配器
     */
    public class DynamicAdapter extends BaseAdapter {
        /**
         * Reads the activity's mDynamicList directly, so any change to that list shows after
         * notifyDataSetChanged without rebinding.
         */
        @Override
        public int getCount() {
            return mDynamicList.size();
        }

        @Override
        public LifeRecordBean.DynamicList getItem(int position) {
            return mDynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the ViewHolder tag. Every visibility, layout or listener
            // change made below therefore has a matching branch that resets it, or a recycled row
            // would keep another post's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(LifeRecordActivity.this, R.layout.item_listview_life_record, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.imageView_userhead = (ImageView) convertView.findViewById(R.id.imageView_userhead);
                holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_massage = (TextView) convertView.findViewById(R.id.tv_massage);
                holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
                holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
                holder.tv_agree_count = (TextView) convertView.findViewById(R.id.tv_agree_count);
                holder.tv_massage_count = (TextView) convertView.findViewById(R.id.tv_massage_count);
                holder.gridView1 = (ShowGridView) convertView.findViewById(R.id.gridView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LifeRecordBean.DynamicList item = getItem(position);
            holder.tv_name.setText(item.userName);
            holder.tv_age.setText(item.age);
            holder.tv_date.setText(item.createTime);
            // The counts are turned into strings, so setText is not called with an int, which it
            // would treat as a string resource id.
            holder.tv_agree_count.setText(item.agreeCount + "");
            holder.tv_massage_count.setText(item.commentCount + "");
            //设置图片列表
            if (item.imgList == null || item.imgList.size() == 0) {//没有图片时隐藏图片列表
                holder.gridView1.setVisibility(View.GONE);
            } else {
                holder.gridView1.setVisibility(View.VISIBLE);
            }
            if (item.imgList != null && item.imgList.size() > 0) {
                // A single item gets one column, and its extension picks the layout: a path ending
                // in .mp4 or .3gp uses the video cell, anything else the photo cell.
                if (item.imgList.size() == 1) {
                    String imagePath = item.imgList.get(0).imgPath;
                    // Takes the extension with its dot, e.g. "a/b.mp4" gives ".mp4". The
                    // comparison below is case-sensitive.
                    String fileName = imagePath
                            .substring(imagePath.lastIndexOf("."));
                    holder.gridView1.setNumColumns(1);
                    if (".3gp".equals(fileName) || ".mp4".equals(fileName)) {
                        holder.gridView1.setAdapter(new ImageAdapter(item.imgList,
                                R.layout.item_grid_one_video));
                    } else {
                        holder.gridView1.setAdapter(new ImageAdapter(item.imgList,
                                R.layout.item_grid_one));
                    }
                } else if (item.imgList.size() == 2 || item.imgList.size() == 4
                        || item.imgList.size() == 8) {

                    // 双数
                    holder.gridView1.setNumColumns(2);
                    // Sizes 2, 4 and 8 use two columns, e.g. 4 images form a 2 by 2 block.
                    holder.gridView1.setAdapter(new ImageAdapter(item.imgList,
                            R.layout.item_gridview_twoimg));
                } else if (item.imgList.size() == 3 || item.imgList.size() == 6
                        || item.imgList.size() == 9 || item.imgList.size() == 5
                        || item.imgList.size() == 7) {
                    // Sizes 3, 5, 6, 7 and 9 use three columns, e.g. 5 images fill one row of
                    // three and put two in the next.
                    holder.gridView1.setNumColumns(3);
                    holder.gridView1.setAdapter(new ImageAdapter(item.imgList,
                            R.layout.item_gridview));
                }
            }
            if (TextUtils.isEmpty(item.content)) {
                // With no content the text view collapses to a fixed 12dp height instead of
                // wrapping, e.g. 24 px at density 2.0. The other branch restores WRAP_CONTENT
                // because this row may be recycled.
                LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) holder.tv_massage.getLayoutParams();
                rl_del.height = (int) (12 * mDensity);
                holder.tv_massage.setLayoutParams(rl_del);
            } else {
                LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) holder.tv_massage.getLayoutParams();
                rl_del.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.tv_massage.setLayoutParams(rl_del);
            }
            // The content is run through FaceConversionUtil before display, and the row shows the
            // SpannableString it returns.
            SpannableString spannableString = mFaceConversionUtil.getExpressionString(LifeRecordActivity.this, item.content, 22);
            holder.tv_massage.setText(spannableString);
            // Only the author's own posts show the delete control. Other posts get INVISIBLE,
            // which keeps its space. Since mUserId is the receiver, a null item.userId just hides
            // the control.
            if (mUserId.equals(item.userId)) {
                holder.tv_del.setVisibility(View.VISIBLE);
                holder.tv_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDelDialog(item.id, position);
                    }
                });
            } else {
                holder.tv_del.setVisibility(View.INVISIBLE);
            }

            // A tap opens the post's detail screen for a result, so coming back calls
            // onActivityResult and reloads from page one.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LifeRecordActivity.this,
                            DynamicDetailActivity.class);
                    intent.putExtra("dynamic_id", item.id);
                    intent.putExtra("dynamic_type", dynamic_type);
                    startActivityForResult(intent, 0);
                }
            });
            return convertView;
        }
    }
    /**
     * Caches a post row's child views on the row's tag, so recycled rows do not look them up
     * again.
     */
    public static class ViewHolder {
        public TextView tv_date;
        public ImageView imageView_userhead;
        public TextView tv_del;
        public TextView  tv_massage;
        public TextView tv_class;
        public ImageView iv_share;
        public TextView  tv_name;
        public ShowGridView gridView1;
        public TextView  tv_massage_count;
        public TextView  tv_agree_count;
        public TextView  tv_age;

    }

    /**
     * Feeds one post's image grid. LayoutId picks the cell layout and also decides in getView
     * whether the cell acts as a video thumbnail or as a photo.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * Default cell layout, used when the one-argument constructor is called.
         */
        private int LayoutId = R.layout.item_gridview;
        private ArrayList<LifeRecordBean.ImgBean> mImgList;

        /**
         * 正常状态的九宫格
         *
         * @param mImgList
         */
        public ImageAdapter(ArrayList<LifeRecordBean.ImgBean> mImgList) {
            super();
            this.mImgList = mImgList;
        }

        /**
         * 使用指定布局的图片列表
         *
         * @param mImgList
         */
        public ImageAdapter(ArrayList<LifeRecordBean.ImgBean> mImgList, int LayoutId) {
            this.mImgList = mImgList;
            this.LayoutId = LayoutId;
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public LifeRecordBean.ImgBean getItem(int position) {
            return mImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder = null;
            if (convertView == null) {
                holder = new ViewHolder1();
                // Every layout passed as LayoutId must contain an ImageView with id iv_iamge,
                // since each cell is read through it.
                convertView = View.inflate(LifeRecordActivity.this, LayoutId, null);
                holder.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            final LifeRecordBean.ImgBean item = getItem(position);
            // Backslashes in the server path become forward slashes before it is joined to SERVER,
            // e.g. "img\a.jpg" gives "img/a.jpg".
            final String imgPath = item.imgPath.replaceAll("\\\\", "/");
            if (LayoutId == R.layout.item_grid_one_video) {
                // The thumbnail is loaded from smallImgPath only when isVideo is 0 and that path
                // is non-empty. A tap always plays the full imgPath.
                if (item.isVideo == 0 && !TextUtils.isEmpty(item.smallImgPath)) {
                    String img = item.smallImgPath.replaceAll("\\\\", "/");
                    mBitmapUtils.display(holder.iv_iamge, Constants.SERVER + img);
                }

                holder.iv_iamge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LifeRecordActivity.this,
                                VideoPlayActivity.class);
                        intent.putExtra("videopath", Constants.SERVER + imgPath);
                        startActivity(intent);
                    }
                });
            } else {
                mBitmapUtils.display(holder.iv_iamge, Constants.SERVER + imgPath,
                        new BitmapLoadCallBack<ImageView>() {

                            @Override
                            public void onLoadCompleted(
                                    ImageView container, String uri,
                                    Bitmap bitmap,
                                    BitmapDisplayConfig config,
                                    BitmapLoadFrom from) {
                                // A bitmap narrower than 166dp enlarges its container to a 166dp
                                // square. At density 2.0, for example, a bitmap 200 px wide is
                                // under 332 and gets a 332 px square. Wider bitmaps keep the
                                // layout's size. The cast requires the cell's ImageView to sit in
                                // a RelativeLayout.
                                if (bitmap.getWidth() < 166 * mDensity) {
                                    RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) container.getLayoutParams();
                                    image.width = (int) (166 * mDensity);
                                    image.height = (int) (166 * mDensity);
                                    container.setLayoutParams(image);
                                    container.setImageBitmap(bitmap);
                                } else {
                                    container.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(ImageView container,
                                                     String uri, Drawable drawable) {

                            }

                        });

                holder.iv_iamge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The gallery receives a list holding only this cell's path, opened at
                        // index 0, so it shows this single image rather than the whole post.
                        ArrayList<String> im = new ArrayList<>();
                        im.add(imgPath);
                        ImageGalleryActivity.launch(LifeRecordActivity.this, 0, im);
                    }
                });
            }
            return convertView;
        }
    }
    public class ViewHolder1 {
        public ImageView iv_iamge;

    }
    private void initListener() {
        // Each pull direction forwards the pullType the widget gives it, and initDataFromService
        // uses it to decide whether to reset the page and whether to append.
        mHead_back_action.setOnClickListener(this);
        mLv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.PullType pullType) {
                initDataFromService(pullType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.PullType pullType) {
                // The page number is advanced before the request, so that the request fetches the
                // next page. Past the last page of the latest reply nothing is asked for.
                if (pageNum < mMaxPageCount) {
                    pageNum ++;
                    initDataFromService(pullType);
                } else {
                    mLv_dynamic.setHasMoreData(false);
                }
            }
        });
        mAddDynamic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the back and add buttons registered in initListener.
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.head_search_action:
                // The publish screen receives the user id, a type of "4" and the URL for adding a
                // family dynamic. It is started for a result, so the list reloads when it returns.
                Intent intent = new Intent(this,PublishDynamicFmActivity.class);
                intent.putExtra("userId", Constants.getLogin().getData().getUserId());
                intent.putExtra("class_list", (Serializable)mClass_list);
                intent.putExtra("type", "4");
                intent.putExtra("url",Constants.SERVER +Constants.ADD_FAMILY_DYNAMIC);
                startActivityForResult(intent,0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return, whatever the request or result code, reloads the list from the server,
        // from the first page, and pull-up may load more again.
        mLv_dynamic.setHasMoreData(true);
        initDataFromService(PullToRefreshBase.PullType.PullDown);
    }
}
