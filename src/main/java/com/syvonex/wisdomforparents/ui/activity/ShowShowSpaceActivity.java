/*
 * Shows a class's space feed: a pull-to-refresh list of dynamics for the class id stored in
 * Constants, with a header for the logged-in user and, per row, likes, deletion, comments and
 * replies. onCreate finds the views, builds the emoji pager, fills the header, requests page 1 and
 * then attaches the listeners. Each reply from VolleyManager is parsed with Gson, and only code
 * 200 changes the list or a row. Tapping a row's comment or reply records the target in shared
 * fields that the send button later reads. The isShow and isComment1 flags, onLayoutChange, the
 * delayed handler message and a scroll callback together keep the keyboard, the emoji panel, the
 * input bar and the list position in step.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.ChatEmoji;
import com.syvonex.wisdomforparents.face.FaceAdapter;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.face.ViewPagerAdapter;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.CommentSingleBean;
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;
import com.syvonex.wisdomforparents.model.bean.ShowShowBean;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述 秀秀空间
 */
public class ShowShowSpaceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLayoutChangeListener {
    /**
     * Wraps the inner ListView that holds the account header and the dynamic rows; each page
     * request ends by setting its process state to Succeed or TimeOut.
     */
    private PullToProcessStateListView mLv_dynamic;////用户动态
    private ImageButton mHead_back_action, mAddDynamic;//头部返回按钮、增加班级动态
    private TextView mHead_text;//标题
    /**
     * mLl_recommend is watched for layout changes to detect the keyboard, layout_point holds one
     * dot per emoji page, and mLl_comment is the bottom input bar shown while the keyboard or
     * emoji panel is open.
     */
    private LinearLayout mLl_recommend, layout_point, mLl_comment;//表情小点，评论整体布局
    /**
     * Emoji panel; the handler's message 1 shows or hides it, and onLayoutChange hides it when the
     * keyboard opens.
     */
    private RelativeLayout mRl_facechoose;
    private ViewPager mVp_face;//表情viewpager
    private ImageView mBtn_face;//表情按钮
    private EditText mEt_comment;//评论信息
    private Button mBtn_send;//发送信息

    //头像，姓名，班级
    private CircleImageView mImageView_userhead;
    private TextView mTextView_username, mTextView_classpost;

    private Gson mGson;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Emoji pages taken from FaceConversionUtil; each inner list fills one GridView page in the
     * pager.
     */
    private List<List<ChatEmoji>> emojis;
    /**
     * One adapter per emoji page, in page order; it is indexed by current, which is the pager
     * position minus one because the pager starts with a blank page.
     */
    private List<FaceAdapter> faceAdapters;
    private BitmapUtils mBitmapUtils;
    private FaceConversionUtil mFaceConversionUtil;
    /**
     * Comment target written by setCommentBaseMessage when a row's comment icon or one of its
     * comments is tapped, and read by commitComment on send; the values stay set after a send
     * until the next tap.
     */
    private String comment_user_id, by_user_id, dynamic_id, type, msgType;

    /**
     * Row position stored along with the comment target.
     */
    private int index;
    private String classId, mImghead, mClass_data, mName;

    private String dynamic_type = "";

    /**
     * 1-based page requested from the server: a pull-down resets it to 1, a pull-up adds one
     * before its request and takes it back on failure.
     */
    private int pageNum = 1;

    private List<Userinfo.DataEntity.ClassListEntity> mClass_list;//班级list
    private ArrayList<ImageView> pointViews;
    private ArrayList<View> pageViews;
    /**
     * Rows read by DynamicAdapter; replaced on a first load or pull-down, extended on a pull-up,
     * and shortened by one on a successful delete.
     */
    private ArrayList<ShowShowBean.DataEntity> mDynamicList;
    private DynamicAdapter mAdapter;
    /**
     * Holds pageInfo.pageCount from the latest reply with code 200.
     */
    private int mMaxPageCount;
    /**
     * Index into faceAdapters for the emoji page on screen, kept equal to the pager position minus
     * one.
     */
    private int current = 0;//当前选中表情
    /**
     * True while the emoji panel is hidden; the face button only acts while it is true.
     */
    private boolean isShow = true;//是否表情页面是否显示
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0;//软件盘弹起后所占高度阀值
    /**
     * Keyboard height in pixels, taken from the last drop in the watched layout's bottom edge.
     */
    private int keyboard;//软键盘高度
    private boolean isOpenKeyBoard = false;//软件盘是否显示
    /**
     * Set by calculateScrooll and called from onLayoutChange once the keyboard opens while
     * isComment1 is true.
     */
    private OnLayoutChangeAfterListener mListener;//软件盘出现并做出一系列操作后接口
    private float mDensity;//像素密度
    private boolean isComment1 = false;//键盘弹出后是否需要滚动列表
    private boolean isComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_show_space);
        // initView must run first: initData writes into the header views and the emoji pager found
        // there, and initListener attaches to buttons that initView looks up.
        initView();
        initData();
        initListener();
    }


    /**
     * 方法描述 初始化视图及模块
     */
    private void initView() {
        mLv_dynamic = (PullToProcessStateListView) findViewById(R.id.lv_dynamic);
        mHead_back_action = (ImageButton) findViewById(R.id.head_back_action);
        mAddDynamic = (ImageButton) findViewById(R.id.head_search_action);
        View item_head = View.inflate(this, R.layout.item_mydynamic_head, null);//加载头布局
        //头像，姓名，班级
        mImageView_userhead = (CircleImageView) item_head.findViewById(R.id.imageView_userhead);
        mTextView_username = (TextView) item_head.findViewById(R.id.textView_username);
        mTextView_classpost = (TextView) item_head.findViewById(R.id.textView_classpost);
        // The header goes into the inner ListView before any adapter is set, so it scrolls
        // together with the dynamic rows and sits above them.
        mLv_dynamic.getRefreshableView().addHeaderView(item_head);
        mHead_text = (TextView) findViewById(R.id.head_text);
        mLl_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        mRl_facechoose = (RelativeLayout) findViewById(R.id.rl_facechoose);

        mLl_comment = (LinearLayout) findViewById(R.id.ll_comment);

        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        mVp_face = (ViewPager) findViewById(R.id.vp_contains);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mBtn_face = (ImageView) findViewById(R.id.btn_face);
        mBtn_send = (Button) findViewById(R.id.btn_send);
    }


    /**
     * 方法描述 初始化网络数据
     */
    private void initData() {
        String clsId = Constants.getmStuListEntity().getClsId();

        // Scale used to turn dp values into pixels below; at density 2.0, 12 dp becomes 24 px.
        mDensity = getResources().getDisplayMetrics().density;

        if (mGson == null) {
            mGson = new Gson();
        }

        //xutils的bitmap加载框架
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(ShowShowSpaceActivity.this);
        }

        //表情配置(界面线程)
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFaceData();
            }
        });
        //解析表情
        mFaceConversionUtil = FaceConversionUtil.getInstace();
        //请求参数
        getDataFromInent();
        //获取动态数据
        initDataFromService(null);
        //设置账户基本信息
        setAccountBaseData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard detection depends on this listener, because size changes of mLl_recommend are
        // what drive onLayoutChange.
        mLl_recommend.addOnLayoutChangeListener(this);
    }


    /**
     * 方法描述 读取班级id及账户信息
     */
    private void getDataFromInent() {
        // Reads the stored student entry and login with no null checks, so both must be set before
        // this activity starts; their values fill the request's class id and the header.
        classId = Constants.getmStuListEntity().getClsId();
        mImghead = Constants.getLogin().getData().getHeadImgUrl();
        mName = Constants.getLogin().getData().getName();
        mClass_data = Constants.getmStuListEntity().getClsName();
    }


    /**
     * 方法描述 设置基本数据
     */
    private void setAccountBaseData() {

        // An empty or null image path shows the bundled app logo; otherwise the path is appended
        // to Constants.SERVER and loaded by BitmapUtils.
        if (TextUtils.isEmpty(mImghead)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
            mImageView_userhead.setImageBitmap(bitmap);
        } else {
            mBitmapUtils.display(mImageView_userhead, Constants.SERVER + mImghead);
        }
        mTextView_username.setText(mName);
        mTextView_classpost.setText(mClass_data);
    }


    /**
     * 方法描述 静态表情初始化
     */
    private void initFaceData() {
        //获取所有表情
        emojis = FaceConversionUtil.getInstace().emojiLists;
        //新建viewpager数据源
        pageViews = new ArrayList<View>();
        //第一个空白
        View nullView1 = new View(this);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        // The pager pages are a blank page, one grid per emoji page, and another blank page; with
        // three emoji pages the pager has five pages and positions 1 to 3 hold the grids.
        pageViews.add(nullView1);
        //将每页表情配置gridview
        faceAdapters = new ArrayList<FaceAdapter>();
        // Each emoji page gets its own GridView and FaceAdapter, and the adapters are stored in
        // the same order as the grids.
        for (int i = 0; i < emojis.size(); i++) {
            //新建GridView
            GridView view = new GridView(this);
            //定义适配器
            FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
            //设置适配器
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            //设置点击事件
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks the emoji up through current, the page on screen, rather than through
                    // the grid that fired the click.
                    ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);

                    // The delete key is an emoji item whose id is the delete icon drawable.
                    if (emoji.getId() == R.drawable.face_del_icon) {
                        // With the cursor at position 0 there is nothing before it, so the delete
                        // branch removes nothing.
                        int selection = mEt_comment.getSelectionStart();
                        String text = mEt_comment.getText().toString();

                        if (selection > 0) {
                            // The substring runs to the end of the text, so it equals "]" only
                            // when the cursor is after the last character. In that case, when
                            // the text has a "[", a bracketed emoji is removed, from the last "["
                            // up to the cursor. Anywhere else, only one character is removed.
                            String text2 = text.substring(selection - 1);
                            if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                                int start = text.lastIndexOf("[");
                                int end = selection;
                                mEt_comment.getText().delete(start, end);
                                return;
                            }
                            // Removes the single character just before the cursor, for example the
                            // "c" in "abc" when the cursor is at 3 and the text does not end in
                            // "]".
                            mEt_comment.getText().delete(selection - 1, selection);
                        }
                    }
                    // Also runs after the delete branch, so an item only adds text when its
                    // character is non-empty; the span built from its id and character is appended
                    // at the end of the text, not at the cursor.
                    if (!TextUtils.isEmpty(emoji.getCharacter())) {
                            SpannableString spannableString = FaceConversionUtil.getInstace().addFace(ShowShowSpaceActivity.this,
                                    emoji.getId(), emoji.getCharacter());
                            mEt_comment.append(spannableString);
                    }
                }
            });
            //设置view属性
            view.setNumColumns(7);
            // A transparent background and selector, together with cacheColorHint 0, keep the grid
            // from drawing its own color over the emoji panel.
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Each grid fills the page width and takes the height its rows need.
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        //最后一个空白
        View nullView2 = new View(this);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        // The trailing blank page mirrors the first one, so a swipe past either end lands on a
        // blank page that onPageSelected turns back.
        pageViews.add(nullView2);
        //定义点图
        pointViews = new ArrayList<ImageView>();
        // One dot per pager page, blank pages included, so a dot's index always equals its pager
        // position.
        for (int i = 0; i < pageViews.size(); i++) {
            //新建imageView
            ImageView imageView = new ImageView(this);
            //设置默认背景
            imageView.setBackgroundResource(R.drawable.d1);
            //获取布局参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // These sizes and margins are set directly in pixels, so the dots are 8 by 8 px on
            // every screen density.
            layoutParams.width = 8;
            layoutParams.height = 8;
            //父容器添加view
            layout_point.addView(imageView, layoutParams);
            //隐藏最左侧与最右侧点图
            if (i == 0 || i == pageViews.size() - 1) {
                // The dots for the two blank pages are hidden, so only dots for real emoji pages
                // show.
                imageView.setVisibility(View.GONE);
            }
            //给默认选中点图设置高亮背景
            if (i == 1) {
                // Dot 1 starts highlighted, matching setCurrentItem(1) below.
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);
        }
        //定义adapter适配器
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        //设置view切换适配器
        mVp_face.setAdapter(adapter);
        // Opens on the first emoji grid; current 0 is that grid's adapter index.
        mVp_face.setCurrentItem(1);
        current = 0;
        //viewpager滑动事件
        mVp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // On a blank page current becomes -1 or emojis.size() only until the bounce below
                // selects a real page again. With three emoji pages, swiping to position 4 sets
                // current to 3, and then setCurrentItem(3) fires this method again and sets it to
                // 2.
                current = arg0 - 1;
                //绘制表情切换点图
                draw_Point(arg0);
                //当移动到最左侧或最右侧时惰性滑动一个表情页面
                if (arg0 == pointViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        mVp_face.setCurrentItem(arg0 + 1);// 第二屏 会再次实现该回调方法实现跳转.
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        mVp_face.setCurrentItem(arg0 - 1);// 倒数第二屏
                        // Highlights the dot of the page the pager moves back to, the
                        // second-to-last position.
                        pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 方法描述 绘制表情切换点图
     */
    public void draw_Point(int index) {
        // Starts at dot 1, so dot 0 is never redrawn; the last dot is redrawn but stays hidden.
        // Exactly the dot whose index equals the given pager position gets the highlight.
        for (int i = 1; i < pointViews.size(); i++) {
            //如果是现在那个点图
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * 方法描述 从网络获取数据
     */
    private void initDataFromService(final PullToRefreshBase.PullType pullType) {
        // A pull-down resets to page 1; a pull-up relies on onPullUpToRefresh having already
        // raised pageNum; a null type requests whatever pageNum currently holds.
        if (pullType != null) {
            if (pullType == PullToRefreshBase.PullType.PullDown) {
                pageNum = 1;
            }
        }
        //请求参数
        HashMap<String, String> map = new HashMap<>();
        // The page size is fixed at 10, and schoolId comes from the stored login.
        map.put("classId", classId);
        map.put("pageNum", pageNum + "");
        map.put("pageSize", 10 + "");
        map.put("schoolId", Constants.getLogin().getData().getSchoolId());
        mVolleyManager.getString(Constants.SERVER + Constants.QUERY_SHOW_SHOW_SPACE_DYNAMIC, map, "query_dynamic_by_classid", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // Only a network failure sets the TimeOut state. A failed pull-up takes back its
                // page number, so the next pull-up asks for the same page.
                if (pullType == PullToRefreshBase.PullType.PullUp) {
                    pageNum -= 1;
                }
                mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(String result) {
                // Gson returns null for empty input, and in that case neither the list nor the
                // process state changes; malformed JSON makes fromJson throw instead.
                ShowShowBean showShowBean = mGson.fromJson(result, ShowShowBean.class);
                if (showShowBean != null) {
                    // Only code 200 changes the list; other codes leave the list as it is, give a
                    // pull-up's page back and end the loading as failed.
                    switch (showShowBean.code) {
                        case 200:
                            // The page count from this reply replaces the stored value before the
                            // rows are applied.
                            mMaxPageCount = showShowBean.pageInfo.pageCount;
                            initDynamicData(showShowBean, pullType);
                            mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                            break;
                        default:
                            // onFailure does not read its error argument, so passing null gives
                            // the same page rollback and TimeOut state as a network failure.
                            onFailure(null);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 方法描述 解析并显示动态
     */
    private void initDynamicData(ShowShowBean showShowBean, PullToRefreshBase.PullType pullType) {
        if (pullType != null) {
            // A pull-up adds the new page to the end of the existing list, which the current
            // adapter already reads, so no new adapter is made.
            if (pullType == PullToRefreshBase.PullType.PullUp) {
                ArrayList<ShowShowBean.DataEntity> moreData = showShowBean.data;
                if (mDynamicList != null) {
                    mDynamicList.addAll(moreData);
                }
            } else {
                // A pull-down, like a null type, replaces the list and sets a fresh adapter that
                // reads it.
                mDynamicList = showShowBean.data;
                mAdapter = new DynamicAdapter();
                mLv_dynamic.setAdapter(mAdapter);
            }
        } else {
            mDynamicList = showShowBean.data;
            mAdapter = new DynamicAdapter();
            mLv_dynamic.setAdapter(mAdapter);
        }
        // Redraws the rows so that appended or replaced items show up.
        mAdapter.notifyDataSetChanged();

    }


    /**
     * 类描述 班级动态适配器
     */
    public class DynamicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mDynamicList on each call, so replacing or appending to that list changes what
            // this adapter shows once notifyDataSetChanged runs.
            return mDynamicList.size();
        }

        @Override
        public ShowShowBean.DataEntity getItem(int position) {
            return mDynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads or deletions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // The row layout is inflated once per recycled view and its views are kept in the tag;
            // a recycled view still carries the previous row's state, so everything below is reset
            // for each row.
            if (convertView == null) {

                viewHolder = new ViewHolder();

                convertView = View.inflate(ShowShowSpaceActivity.this, R.layout.item_showshow_space, null);

                viewHolder.imageView_userhead = (ImageView) convertView.findViewById(R.id.imageView_userhead);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                viewHolder.iv_agree = (ImageView) convertView.findViewById(R.id.iv_agree);
                viewHolder.iv_send_message = (RelativeLayout) convertView.findViewById(R.id.iv_send_message);
                viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.tv_massage = (TextView) convertView.findViewById(R.id.tv_massage);
                viewHolder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
                viewHolder.button_line = (TextView) convertView.findViewById(R.id.button_line);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.agree_list = (LinearLayout) convertView.findViewById(R.id.agree_list);
                viewHolder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
                viewHolder.rl_agree = (RelativeLayout) convertView.findViewById(R.id.rl_agree);
                viewHolder.rl_del = (RelativeLayout) convertView.findViewById(R.id.rl_del);
                viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                viewHolder.conmment = (LinearLayout) convertView.findViewById(R.id.conmment);
                viewHolder.gridView1 = (ShowGridView) convertView.findViewById(R.id.gridView1);
                viewHolder.view_line = convertView.findViewById(R.id.view_line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ShowShowBean.DataEntity item = getItem(position);
            //设置头像
            if (TextUtils.isEmpty(item.headImgUrl)) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
                viewHolder.imageView_userhead.setImageBitmap(bitmap);
            } else {
                // The regex matches a single backslash, so "upload\a.jpg" becomes "upload/a.jpg"
                // before being appended to Constants.SERVER.
                String img = item.headImgUrl.replaceAll("\\\\", "/");
                mBitmapUtils.display(viewHolder.imageView_userhead, Constants.SERVER + img);
            }

            //item显示数据


            viewHolder.tv_type.setText(item.subjectName + " " + item.termName + " " + item.classname);
            viewHolder.tv_name.setText(item.userName);
            viewHolder.tv_class.setText(item.className);
            viewHolder.tv_date.setText(item.createTime);

            //解析表情
            SpannableString spannableString = mFaceConversionUtil.getExpressionString(ShowShowSpaceActivity.this, item.content, 22);
            viewHolder.tv_massage.setText(spannableString);

            //设置内容部分的距离
            if (TextUtils.isEmpty(item.content)) {
                // Empty content collapses the message view to a fixed 12 dp (24 px at density 2.0)
                // instead of wrapping; both branches set the height, so a recycled row never keeps
                // the other case's height.
                LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) viewHolder.tv_massage.getLayoutParams();
                rl_del.height = (int) (12 * mDensity);
                viewHolder.tv_massage.setLayoutParams(rl_del);
            } else {
                LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) viewHolder.tv_massage.getLayoutParams();
                rl_del.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                viewHolder.tv_massage.setLayoutParams(rl_del);
            }
            //设置图片数据
            if (item.imgList.size() == 0) {
                // Without images rl_del is 28 dp high, with images 40 dp; both branches set the
                // height, for the same reason as above.
                viewHolder.gridView1.setVisibility(View.GONE);

                LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) viewHolder.rl_del.getLayoutParams();
                rl_del.height = (int) (28 * mDensity);
                viewHolder.rl_del.setLayoutParams(rl_del);
            } else {
                viewHolder.gridView1.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) viewHolder.rl_del.getLayoutParams();
                rl_del.height = (int) (40 * mDensity);
                viewHolder.rl_del.setLayoutParams(rl_del);
            }

            //按图片数量选择图集布局并加载图片
            if (item.imgList.size() == 1) {
                // The extension is taken from the last "." with the dot included, so "a/clip.mp4"
                // gives ".mp4" and picks the video layout; the comparison is case-sensitive, so
                // ".MP4" falls to the image layout.
                String imagePath = item.imgList.get(0).imgPath;
                String fileName = imagePath.substring(imagePath.lastIndexOf("."));
                viewHolder.gridView1.setNumColumns(1);
                if (".3gp".equals(fileName) || ".mp4".equals(fileName)) {
                    viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_grid_one_video));
                } else {
                    viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_grid_one));
                }
            } else if (item.imgList.size() == 2 || item.imgList.size() == 4 || item.imgList.size() == 8) {
                // 2, 4 and 8 items use two columns; 3, 5, 6, 7 and 9 use three. With zero items the
                // grid stays hidden from the step above; other counts show no images, so a
                // recycled row drops the previous dynamic's.
                viewHolder.gridView1.setNumColumns(2);
                viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_gridview_twoimg));
            } else if (item.imgList.size() == 3 || item.imgList.size() == 6 || item.imgList.size() == 9 || item.imgList.size() == 5 || item.imgList.size() == 7) {
                viewHolder.gridView1.setNumColumns(3);
                viewHolder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_gridview));
            } else {
                viewHolder.gridView1.setAdapter(null);
            }

            ArrayList<ShowShowBean.Agree> agreelist = item.agreeList;

            //设置赞列表数据
            viewHolder.agree_list.removeAllViews();
            // The first name is added plain and each later one with a leading comma, so agrees
            // from A and B read "A" and ",B"; each TextView is tagged with that person's userId.
            for (ShowShowBean.Agree agreePerson : agreelist) {
                if (viewHolder.agree_list.getChildCount() == 0) {
                    TextView view = new TextView(ShowShowSpaceActivity.this);
                    view.setTextColor(Color.rgb(0, 204, 102));
                    view.setText(agreePerson.name);
                    view.setTag(agreePerson.userId);
                    viewHolder.agree_list.addView(view);
                } else {
                    TextView view = new TextView(ShowShowSpaceActivity.this);
                    view.setTextColor(Color.rgb(0, 204, 102));
                    view.setText("," + agreePerson.name);
                    view.setTag(agreePerson.userId);
                    viewHolder.agree_list.addView(view);
                }
            }

            //遍历赞的list来判断登录用户是否已赞
            boolean hasAgree = false;

            // hasAgree becomes true when the text of any child, name with or without the leading
            // comma, contains mName.
            int childCount = viewHolder.agree_list.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView childAt = (TextView) viewHolder.agree_list.getChildAt(i);
                String tag = (String) childAt.getTag();
                String s = childAt.getText().toString();
                if (s.contains(mName)) {
                    hasAgree = true;
                }
            }

            //设置删除操作
            if (Constants.getLogin().getData().getUserId().equals(item.userId)) {
                viewHolder.tv_del.setVisibility(View.VISIBLE);
                viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured when this row was bound; deleteDynamic
                        // removes that index from the list.
                        showDelDialog(item.id, position);
                    }
                });
            } else {
                viewHolder.tv_del.setVisibility(View.INVISIBLE);
            }

            //设置赞操作状态
            if (!hasAgree) {
                // Both branches set the icon, so a recycled row never shows the previous row's
                // like state.
                viewHolder.iv_agree.setBackgroundResource(R.drawable.dz_n);
            } else {
                viewHolder.iv_agree.setBackgroundResource(R.drawable.dz_c);
            }
            // Each row keeps its own agree state, flipped by the agree and cancel replies.
            viewHolder.iv_agree.setTag(hasAgree);
            // Final copy of the holder for the click handlers below, which update this row's views
            // when the like reply arrives.
            final ViewHolder holder = viewHolder;
            viewHolder.iv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time, so after clickAgree sets it to true the next
                    // tap calls cancelAgree without a rebind.
                    if (!(Boolean) holder.iv_agree.getTag()) {
                        clickAgree(item.id, Constants.getLogin().getData().getUserId(), holder.agree_list, holder.iv_agree, holder.rl_agree, holder.view_line);
                    } else {
                        cancelAgree(item.id, Constants.getLogin().getData().getUserId(), holder.agree_list, holder.iv_agree, holder.rl_agree, holder.view_line);
                    }
                }
            });

            //评论列表操作
            ArrayList<CommentSingleBean> commentList = item.commentList;

            // Clears comment views left by an earlier row before this row's comments are added.
            viewHolder.conmment.removeAllViews();

            // This block and the next both set view_line, and the next one runs later, so for
            // example 2 comments with 0 agrees still ends with the line hidden.
            if (commentList.size() == 0) {
                viewHolder.ll_comment.setVisibility(View.GONE);
                viewHolder.view_line.setVisibility(View.GONE);
            } else {
                viewHolder.ll_comment.setVisibility(View.VISIBLE);
                viewHolder.view_line.setVisibility(View.VISIBLE);
            }

            if (agreelist.size() == 0) {
                viewHolder.rl_agree.setVisibility(View.GONE);
                viewHolder.view_line.setVisibility(View.GONE);
            } else {
                viewHolder.rl_agree.setVisibility(View.VISIBLE);
                viewHolder.view_line.setVisibility(View.VISIBLE);
            }

            // Final word on view_line: it stays visible only when both lists are non-empty; 3
            // comments and 0 agrees leaves it GONE.
            if (commentList.size() == 0 || agreelist.size() == 0) {
                viewHolder.view_line.setVisibility(View.GONE);
            }

            for (CommentSingleBean commentBean : commentList) {
                // Each comment gets its own inflated line with an author label and the content
                // converted to emoji spans.
                View view = View.inflate(ShowShowSpaceActivity.this, R.layout.comment, null);
                TextView tv_person = (TextView) view.findViewById(R.id.tv_person);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                SpannableString spannable = mFaceConversionUtil.getExpressionString(ShowShowSpaceActivity.this, commentBean.content, 16);
                // msgType 0 is a plain comment shown as "name:"; any other value is a reply that
                // also names the user being answered.
                if (commentBean.msgType == 0) {
                    tv_person.setText(commentBean.commentUserName + ":");
                    tv_content.setText(spannable);
                } else {
                    tv_person.setText(commentBean.commentUserName + "回复" + commentBean.byUserName + ":");
                    tv_content.setText(spannable);
                }
                final ViewHolder holder1 = viewHolder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isComment1 makes the next keyboard opening scroll the list to this row,
                        // and isShow lets the face button open the emoji panel afterwards.
                        isComment1 = true;
                        isShow = true;
                        mEt_comment.requestFocus();
                        //输入框弹出并计算对应屏幕滚动距离

                        calculateScrooll(holder1.button_line);
                        //弹开键盘
                        InputMethodManager inputManager = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard, opening it when closed and closing
                        // it when already open.
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        // Replying records msgType "1"; the target user is the comment's author
                        // for a plain comment, or that comment's byUserId for a reply.
                        if (commentBean.msgType == 0) {
                            mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                            setCommentBaseMessage(Constants.getLogin().getData().getUserId(), commentBean.commentUserId, item.id, "0", "1", position);
                        } else {
                            mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                            setCommentBaseMessage(Constants.getLogin().getData().getUserId(), commentBean.byUserId, item.id, "0", "1", position);
                        }
                    }
                });
                viewHolder.conmment.addView(view);
            }

            viewHolder.iv_send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isComment1 = true;
                    isShow = true;
                    mEt_comment.requestFocus();
                    //计算弹开软键并后的滚动距离
                    calculateScrooll(holder.button_line);
                    //弹开键盘
                    InputMethodManager inputManager = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // Commenting on the dynamic itself targets its author with msgType "0"; type
                    // is "0" in both the comment and the reply paths.
                    setCommentBaseMessage(Constants.getLogin().getData().getUserId(), item.userId, item.id, "0", "0", position);
                }
            });
            // A tap anywhere else on the row opens the detail screen with this dynamic's id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看记录详情
                    Intent intent = new Intent(ShowShowSpaceActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("dynamic_id", item.id);
                    intent.putExtra("dynamic_type", dynamic_type);

                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the views found once per inflated dynamic row; it is stored in the row's tag so
     * getView can reuse them.
     */
    public static class ViewHolder {
        public LinearLayout ll_content;
        public ImageView imageView_userhead;
        public TextView tv_name;
        public TextView tv_class;
        public ImageView iv_agree;
        public RelativeLayout rl_agree;
        public RelativeLayout rl_del;
        public RelativeLayout iv_send_message;
        public TextView tv_date;
        public TextView tv_massage;
        public ShowGridView gridView1;
        public TextView tv_del, button_line, tv_type;
        public LinearLayout agree_list;
        public LinearLayout ll_comment, conmment;
        public View view_line;
    }


    /*设置当前commnet的基本信息*/
    private void setCommentBaseMessage(String comment_user_id, String by_user_id, String dynamic_id, String type, String msgType, int index) {
        this.comment_user_id = comment_user_id;
        this.by_user_id = by_user_id;
        this.dynamic_id = dynamic_id;
        this.type = type;
        this.msgType = msgType;
        this.index = index;
    }

    /*取消赞操作*/
    private void cancelAgree(String dyId, String UserId, final LinearLayout ll_agree, final ImageView iv_agree, final RelativeLayout rl_agree, final View view_line) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dyNamicId", dyId);
        map.put("userId", UserId);
        mVolleyManager.postString(Constants.SERVER + Constants.CANCEL_TEACH_AGREE, map, "cancle_agree", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String result) {
                DeleteDynamic deleteDynamic = mGson.fromJson(result, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    switch (deleteDynamic.code) {
                        case 200:
                            ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;

                            if (data != null) {
                                ll_agree.removeAllViews();
                                for (DeleteDynamic.AgreePerson agreePerson : data) {
                                    if (ll_agree.getChildCount() == 0) {
                                        TextView view = new TextView(ShowShowSpaceActivity.this);
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText(agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    } else {
                                        TextView view = new TextView(ShowShowSpaceActivity.this);
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText("," + agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    }
                                }
                            }
                            // The agree area and separator are hidden only for an empty returned
                            // list; a null list leaves both the names and their visibility as they
                            // were.
                            if (data != null && data.size() == 0) {
                                rl_agree.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                            }
                            iv_agree.setBackgroundResource(R.drawable.dz_n);

                            iv_agree.setTag(false);

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /*设置点击赞操作*/
    private void clickAgree(String dyId, String UserId, final LinearLayout ll_agree, final ImageView iv_agree, final RelativeLayout rl_agree, final View view_line) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dyNamicId", dyId);
        map.put("userId", UserId);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_AGREE, map, "add_agree", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String result) {
                DeleteDynamic deleteDynamic = mGson.fromJson(result, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    switch (deleteDynamic.code) {
                        case 200:
                            ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;

                            if (data != null) {
                                ll_agree.removeAllViews();
                                for (DeleteDynamic.AgreePerson agreePerson : data) {
                                    if (ll_agree.getChildCount() == 0) {
                                        TextView view = new TextView(ShowShowSpaceActivity.this);
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText(agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    } else {
                                        TextView view = new TextView(ShowShowSpaceActivity.this);
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText("," + agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    }
                                }
                            }

                            // Shown on every success, even when the returned list is null, because
                            // the user's own like is now part of it.
                            rl_agree.setVisibility(View.VISIBLE);
                            view_line.setVisibility(View.VISIBLE);

                            iv_agree.setBackgroundResource(R.drawable.dz_c);

                            iv_agree.setTag(true);

                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /*判断屏幕当前的一些状况*/
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 布局高度变化超过keyHeight视为软键盘弹出或隐藏
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            //获取软键盘高度
            keyboard = oldBottom - bottom;
            // Worked case: the bottom edge dropping from 1800 to 1000 gives a keyboard of 800;
            // with keyHeight at 0, any drop counts. The scroll callback only runs after a comment
            // or reply tap has set isComment1.
            if (isComment1) {
                if (mListener != null) {
                    mListener.OnChangeAfter(keyboard);
                }
            }
            // The keyboard is open: the input bar is shown and any open emoji panel is hidden, and
            // isShow is set so the face button can open the panel again.
            isOpenKeyBoard = true;
            mLl_comment.setVisibility(View.VISIBLE);
            if (mRl_facechoose.getVisibility() == View.VISIBLE) {
                mRl_facechoose.setVisibility(View.GONE);
                isShow = true;
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            // The keyboard is closing: the input bar is hidden only when the emoji panel is also
            // hidden, so the bar stays in place while the panel is in use.
            if (mRl_facechoose.getVisibility() == View.GONE) {
                isOpenKeyBoard = false;
                mLl_comment.setVisibility(View.GONE);
            }

        }
    }

    /*设置滑动距离后的事件监听*/
    private void setOnLayoutChangeAfterListener(OnLayoutChangeAfterListener onLayoutChangeAfterListener) {
        // Keeps a single listener; each call to calculateScrooll replaces the previous one.
        mListener = onLayoutChangeAfterListener;
    }

    /**
     * Callback that gets the measured keyboard height in pixels once onLayoutChange has seen the
     * keyboard open.
     */
    interface OnLayoutChangeAfterListener {
        void OnChangeAfter(int keyboardHeight);
    }

    /*计算软键盘弹开事后应滚动的距离并自动滚动*/
    private void calculateScrooll(TextView button_line) {
        int x, y;
        int[] location = new int[2];
        // The row's bottom line is measured on screen now, before the keyboard opens, and the
        // callback uses that position later.
        button_line.getLocationOnScreen(location);
        x = location[0];
        y = location[1];
        //设置当键盘出现并做出伸缩事件后的接口回调
        setOnLayoutChangeAfterListener(new OnLayoutChangeAfterListener() {
            @Override
            public void OnChangeAfter(int keyboard) {
                // For example, y 1500, keyboard 800 and density 2.0 give 1500 - 800 - 80 = 620 px;
                // mDensity is cast to int before the multiply, so 2.75 counts as 2.
                int distent = y - keyboard - ((int) mDensity) * 40;
                scrollVertical(mLv_dynamic.getRefreshableView(), ShowShowSpaceActivity.this, distent);
                // Cleared so that later keyboard openings without a comment tap do not scroll the
                // list.
                isComment1 = false;

            }
        });
    }

    /**
     * Calls the ListView's trackMotionScroll through reflection, passing -y as both delta
     * arguments; when invokeMethod does not find the method it returns null and nothing scrolls.
     */
    public void scrollVertical(final ListView listView, Activity activity, final int y) {

        if (listView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeMethod(listView, "trackMotionScroll", new Object[]{-y, -y}, new Class[]{int.class, int.class});
                }
            });
        }
    }

    /**
     * Walks from the object's runtime class up through its superclasses, stopping before Object,
     * and uses getDeclaredMethod so that non-public methods are found; the first match is made
     * accessible and invoked. It returns null when no method matches, when the method is void, or
     * when the invoke throws, and such exceptions are only printed.
     */
    public Object invokeMethod(Object object, String methodName, Object[] params, Class[] paramTypes) {
        Class clazz = null;
        Object returnObj = null;

        if (object != null) {
            clazz = object.getClass();
            Method method = null;

            //沿继承链向上查找方法
            outwhile:
            while (clazz != Object.class) {
                try {
                    method = clazz.getDeclaredMethod(methodName, paramTypes);
                    break outwhile;
                } catch (NoSuchMethodException | SecurityException e) {

                }

                clazz = clazz.getSuperclass();
            }

            if (method != null) {
                method.setAccessible(true);
                try {
                    returnObj = method.invoke(object, params);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        }

        return returnObj;
    }


    /* 删除动态确认对话框*/
    private void showDelDialog(final String id, final int position) {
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
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /* 删除动态*/
    private void deleteDynamic(String id,  final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dynamicId", id);
        mVolleyManager.getString(Constants.SERVER + Constants.DELETE_DYNAMIC, map, "delete_dynamic", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String result) {
                DeleteDynamic deleteDynamic = mGson.fromJson(result, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    switch (deleteDynamic.code) {
                        case 200:
                            Toast.makeText(ShowShowSpaceActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Removing the item shifts every later row up by one, and
                            // notifyDataSetChanged rebinds the rows so their handlers capture the
                            // new positions.
                            mDynamicList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 方法描述 点击事件监听
     */
    private void initListener() {
        mHead_back_action.setOnClickListener(this);
        mLv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                initDataFromService(pullType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                // The increment comes before the request, so for example with pages 1 and 2
                // loaded, pageNum goes to 3 and page 3 is requested; onFailure takes the increment
                // back.
                pageNum += 1;
                initDataFromService(pullType);
            }
        });
        mAddDynamic.setOnClickListener(this);
        mBtn_send.setOnClickListener(this);
        mBtn_face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action://后退
                finish();
                break;
            case R.id.btn_send://发送消息
                // Sends using the target last recorded by setCommentBaseMessage.
                commitComment(index);
                break;
            case R.id.btn_face:
                // Does nothing while the panel is open, because isShow is false then. Otherwise
                // the keyboard toggles now and the panel toggles 70 ms later through handler
                // message 1.
                if (isShow) {
                    hander.sendEmptyMessageDelayed(1, 70);
                    showInput();
                }
                break;
            case R.id.head_search_action://发表动态
                Intent intent = new Intent(this, PublishDynamicFmActivity.class);
                intent.putExtra("userId", Constants.getLogin().getData().getUserId());
                intent.putExtra("class_list", (Serializable) mClass_list);
                intent.putExtra("type", "5");
                intent.putExtra("url", Constants.SERVER + Constants.ADD_SHOW_SHOW_SPACE_DYNAMIC);
                // Request code 0; onActivityResult reloads the list whatever the request or result
                // code, so coming back from the publish screen by pressing back also reloads.
                startActivityForResult(intent, 0);
                break;
            default:
                //无需处理任何逻辑
                break;
        }
    }

    /*向服务器发出留言消息*/
    private void commitComment(int index) {
        //参数
        HashMap<String, String> map = new HashMap<>();
        String content = mEt_comment.getText().toString();
        // Whitespace-only text sends nothing, and text longer than 200 characters after trimming
        // only shows a toast; every character of a bracketed emoji token counts toward the limit.
        if (content.trim().length() == 0 || TextUtils.isEmpty(content)) {
            return;
        }
        if (content.trim().length() > 200) {
            Toast.makeText(this, "评论字数超过限制", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not reached in
            // practice.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // These values come from the last setCommentBaseMessage call, plus the encoded text.
        map.put("comment_user_id", comment_user_id);
        map.put("by_user_id", by_user_id);
        map.put("dynamic_id", dynamic_id);
        map.put("type", type);
        map.put("msgType", msgType);
        map.put("content", content);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_COMMENT, map, "add_comment", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {

            }

            @Override
            public void onSucceed(String result) {
                DeleteDynamic deleteDynamic = mGson.fromJson(result, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    switch (deleteDynamic.code) {
                        case 200:
                            Toast.makeText(ShowShowSpaceActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            // On success the page 1 reload runs as a pull-down, so the list and
                            // adapter are replaced and the new comment shows up.
                            isComment = true;
                            initDataFromService(PullToRefreshBase.PullType.PullDown);
                            mBtn_send.setEnabled(true);
                            // toggleSoftInput only closes the keyboard when it is already open,
                            // hence the check on isOpenKeyBoard.
                            if (isOpenKeyBoard) {
                                InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            if (mLl_comment.getVisibility() == View.VISIBLE) {
                                mLl_comment.setVisibility(View.GONE);
                            }
                            if (mRl_facechoose.getVisibility() == View.VISIBLE) {
                                mRl_facechoose.setVisibility(View.GONE);
                            }
                            // Only the text is cleared; the comment target fields keep their
                            // values for the next send.
                            mEt_comment.setText("");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 方法描述 弹出输入法
     */
    private void showInput() {
        // The input field takes focus first, so the keyboard opens for it when toggled.
        mEt_comment.requestFocus();
        //弹开键盘
        InputMethodManager inputManager = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads without a pull type, so the list and adapter are replaced using the current
        // pageNum.
        initDataFromService(null);
    }

    /**
     * Grid adapter for one dynamic's media; the row passes in the layout chosen from the item
     * count and the file extension, and the one-argument constructor keeps the default grid
     * layout.
     */
    public class ImageAdapter extends BaseAdapter {

        private int LayoutId = R.layout.item_gridview;
        private ArrayList<ShowShowBean.ImgBean> mImgList;

        public ImageAdapter(ArrayList<ShowShowBean.ImgBean> imgList) {
            mImgList = imgList;
        }

        public ImageAdapter(ArrayList<ShowShowBean.ImgBean> imgList, int LayoutId) {
            mImgList = imgList;
            this.LayoutId = LayoutId;
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public ShowShowBean.ImgBean getItem(int position) {
            return mImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1 = null;
            if (convertView == null) {

                viewHolder1 = new ViewHolder1();
                convertView = View.inflate(ShowShowSpaceActivity.this, LayoutId, null);
                viewHolder1.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            final ShowShowBean.ImgBean item = getItem(position);
            // Backslashes become forward slashes before the path is appended to Constants.SERVER.
            final String path = item.imgPath.replaceAll("\\\\", "/");
            // The video layout loads a thumbnail only when isVideo is 0 and smallImgPath is
            // non-empty, and tapping plays the full path in VideoPlayActivity.
            if (LayoutId == R.layout.item_grid_one_video) {
                if (item.isVideo == 0 && !TextUtils.isEmpty(item.smallImgPath)) {
                    String img = item.smallImgPath.replaceAll("\\\\", "/");
                    mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + img);
                }
                viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShowShowSpaceActivity.this, VideoPlayActivity.class);
                        intent.putExtra("videopath", Constants.SERVER + path);
                        startActivity(intent);
                    }
                });
            } else {
                mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + path, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        // Images narrower than 166 dp are given a fixed 166 by 166 dp box; at
                        // density 2.0, a bitmap narrower than 332 px gets 332 by 332 px params.
                        // This cast requires the image's parent to be a RelativeLayout.
                        if (bitmap.getWidth() < 166 * mDensity) {
                            RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            image.width = (int) (166 * mDensity);
                            image.height = (int) (166 * mDensity);
                            imageView.setLayoutParams(image);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                    }
                });
                // Collects the unmodified imgPath of every image in this row, so the gallery opens
                // at the tapped position and can page through the others.
                final ArrayList<String> im = new ArrayList<>();
                for (ShowShowBean.ImgBean imageBean : mImgList) {
                    String imgpath = imageBean.imgPath;
                    im.add(imgpath);
                }
                viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageGalleryActivity.launch(ShowShowSpaceActivity.this,position,im);
                    }
                });
            }

            return convertView;
        }
    }

    /**
     * Holds the single image view of an inflated grid cell, kept in the cell's tag.
     */
    public class ViewHolder1 {
        public ImageView iv_iamge;
    }

    /**
     * Created as a field on the main thread, so it runs on the main looper. Message 1 hides a
     * visible panel and sets isShow true, or shows a hidden panel together with the input bar and
     * sets isShow false.
     */
    private Handler hander = new Handler() {
        @TargetApi(19)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mRl_facechoose.getVisibility() == View.VISIBLE) {
                        mRl_facechoose.setVisibility(View.GONE);
                        isShow = true;
                    } else {
                        mRl_facechoose.setVisibility(View.VISIBLE);
                        mLl_comment.setVisibility(View.VISIBLE);
                        isShow = false;
                    }
                    break;
            }

        }

    };

}
