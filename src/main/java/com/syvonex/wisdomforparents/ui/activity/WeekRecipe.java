/*
 * Shows a pull-to-refresh feed of posts for a student id, ten rows a page, and lets the user like
 * or unlike a post, delete their own post, and write comments or replies with an emoji panel.
 * getDynamicFormService fetches a page, initDynamicData puts it into mDynamicList, and
 * DynamicFmAdapter draws each post with its pictures (through ImageAdapter), its likers and its
 * comments. A tap on a post's comment button or on a comment stores the target in shared fields
 * through setCommentBaseMessage, opens the keyboard, and leaves a scroll callback that
 * onLayoutChange runs once it sees the keyboard height. The send button posts those fields with
 * the text, then reloads every loaded row with isComment set so the list returns to the commented
 * row. The emoji pager, built once in initFaceData, has a blank page at each end that sends the
 * user back to the nearest emoji page.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.BaseApplication;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.ChatEmoji;
import com.syvonex.wisdomforparents.face.FaceAdapter;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.face.ViewPagerAdapter;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ClassDynamic;
import com.syvonex.wisdomforparents.model.bean.ClassDynamic.DynamicDetail;
import com.syvonex.wisdomforparents.model.bean.CommentSingleBean;
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;
import com.syvonex.wisdomforparents.model.bean.Userinfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.PullDownWindow;
import com.syvonex.wisdomforparents.ui.view.ShowGridView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView.ProcessState;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase.OnRefreshListener;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase.PullType;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for the header, send, face and add buttons, its own item
 * listener for the class picker window, and its own layout listener on mLl_recommend, whose height
 * changes are read as the soft keyboard opening or closing.
 */
public class WeekRecipe extends BaseActivity implements OnClickListener, OnItemClickListener, OnLayoutChangeListener {
    /**
     * Pull-to-refresh list; its process state shows the loading view, the rows, the empty view or
     * the timeout view with a reload button.
     */
    private PullToProcessStateListView mLv_dynamic;
    private VolleyManager mVolleyManager;
    private Gson mGson;
    private BitmapUtils mBitmapUtils;
    private Userinfo mUserinfo;
    /**
     * Rows shown by DynamicFmAdapter, which reads this field on every call, so it must hold a list
     * before the adapter is attached; replaced on a full load, appended on a pull-up and merged on
     * a comment reload.
     */
    private ArrayList<ClassDynamic.DynamicDetail> mDynamicList;
    private FrameLayout mFl_add_dynamicFm;
    private LinearLayout mMClass_sel_item;
    private RelativeLayout mHead_back_action;
    /**
     * A new window is built on every tap of the class selector; onItemClick dismisses it after a
     * class is picked.
     */
    private PullDownWindow mClassWindow;
    private LinearLayout mLl_recommend;
    private DynamicFmAdapter mAdapter;
    private TextView mClass_Tab;
    private LinearLayout mLl_comment;
    private EditText mEt_comment;
    private FaceConversionUtil mFaceConversionUtil;
    private ImageView mBtn_face;
    private RelativeLayout mRl_facechoose;
    /**
     * Screen density, used in calculateScrooll to turn a 40 dp margin into pixels.
     */
    private float mDensity;
    private Button mBtn_send;
    /**
     * Class id sent as the classId extra to the publish screen; onItemClick replaces it with the
     * picked class.
     */
    private String mClassId;
    private String mTeacherId;
    private boolean finalHasAgree;

    /**
     * Sets the type extra that the add button sends to the publish screen; the value holds until
     * this is called again.
     */
    public void setDynamic_type(String dynamic_type) {
        this.dynamic_type = dynamic_type;
    }

    /**
     * Stays "3" unless setDynamic_type is called.
     */
    private String dynamic_type = "3";
    private LinearLayout layout_point;
    /**
     * Emoji pages taken from FaceConversionUtil; each inner list becomes one grid page of the face
     * pager.
     */
    private List<List<ChatEmoji>> emojis;
    /**
     * One adapter per emoji page, in the same order as emojis, so faceAdapters.get(current) is the
     * page on screen.
     */
    private List<FaceAdapter> faceAdapters;
    /**
     * A blank page, one grid per emoji page, then a blank page, so there are emojis.size() + 2
     * pages.
     */
    private ArrayList<View> pageViews;
    /**
     * One dot per entry of pageViews; the dots for the two blank pages are hidden.
     */
    private ArrayList<ImageView> pointViews;
    private ViewPager mVp_face;

    /**
     * Index into faceAdapters; it is the pager position minus one because of the leading blank
     * page.
     */
    private int current = 0;// 默认选中的表情组
    /**
     * Pages of 10 rows loaded so far: reset to 1 on a pull-down, raised before a pull-up request
     * and lowered again if that request fails.
     */
    private int pageNum = 1;
    /**
     * While set, getDynamicFormService asks for page 1 with 10 * pageNum rows and initDynamicData
     * merges instead of replacing; onSucceed clears it after a 200 reply.
     */
    private boolean isComment = false;// 是否正在评论，设置指定position刷新的标记
    /**
     * Row position of the post being commented on, stored by setCommentBaseMessage and passed to
     * commitComment by the send button, where it becomes the row to select after the reload.
     */
    private int index;
    private ArrayList<Userinfo.DataEntity.ClassListEntity> mClassTab;
    private String comment_user_id;// 评论人ID
    private String by_user_id;// 被评论人ID
    private String dynamic_id;// 说说的ID
    /**
     * Set only by setCommentBaseMessage, and every caller in the adapter passes "0".
     */
    private String type;
    private String msgType;// 0 表示评论未表示回复 1表示回复评论人
    /**
     * Logged-in user's name; getView treats a post as liked when any liker label contains it.
     */
    private String mName;
    /**
     * Logged-in user id: compared with each post's author to show the delete button, and sent as
     * the liker and the commenter.
     */
    private String userId;
    /**
     * True while the face panel is hidden, and the face button acts only then; the handler and
     * onLayoutChange set it when they change the panel, and the comment taps set it to true.
     */
    private boolean isShow=true;
    /**
     * Last keyboard height in pixels measured by onLayoutChange, passed on to the pending scroll
     * listener.
     */
    private int keyboard;

    /**
     * Message 1 toggles the face panel: a visible panel is hidden, a hidden one is shown along
     * with the comment bar. The face button posts it with a 70 ms delay and then calls showInput,
     * so the toggle runs after the keyboard request instead of inside the same click.
     */
    @SuppressLint("HandlerLeak")
    private Handler hander = new Handler() {
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mRl_facechoose.getVisibility() == View.VISIBLE) {
                        mRl_facechoose.setVisibility(View.GONE);
                        isShow=true;
                    }else{
                        mRl_facechoose.setVisibility(View.VISIBLE);
                        mLl_comment.setVisibility(View.VISIBLE);
                        isShow=false;
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * initView must run first, since initdata and initListener use the views it finds; initdata
     * also starts the first load of page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_recipe);
        initView();
        initdata();
        initListener();
    }

    /**
     * Finds every view kept in fields; later methods use them without null checks.
     */
    private void initView() {
        mMClass_sel_item = (LinearLayout) findViewById(R.id.mClass_sel_item);
        mLl_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        mRl_facechoose = (RelativeLayout) findViewById(R.id.rl_facechoose);
        mLl_comment = (LinearLayout) findViewById(R.id.ll_comment);
        mClass_Tab = (TextView) findViewById(R.id.teach_sel_text1);
        mHead_back_action = (RelativeLayout) findViewById(R.id.head_back_action);
        mLv_dynamic = (PullToProcessStateListView) findViewById(R.id.lv_dynamic);
        mFl_add_dynamicFm = (FrameLayout) findViewById(R.id.fl_add_dynamicFm);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        mVp_face = (ViewPager) findViewById(R.id.vp_contains);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mBtn_face = (ImageView) findViewById(R.id.btn_face);
        mBtn_send = (Button) findViewById(R.id.btn_send);

    }

    private void initdata() {
        // keyHeight is a third of the display height, the smallest change of mLl_recommend's
        // bottom edge taken as the keyboard: a 1920 pixel display gives 640.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        mDensity = getResources().getDisplayMetrics().density;
        mLv_dynamic.getRefreshableView().setSelector(R.drawable.listview_item_selector);
        BaseApplication application = (BaseApplication) getApplication();
        // User id and name come from the stored login; the class id comes from the stored student
        // entry.
        userId = Constants.getLogin().getData().getUserId();
        this.mName = Constants.getLogin().getData().getName();
        mTeacherId = userId;
        mClassId = Constants.getmStuListEntity().getClsId();
        // initdata runs on the main thread from onCreate, and runOnUiThread runs the task at once
        // when called there, so the face pager is built before the first request below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFaceData();
            }
        });
        mVolleyManager = VolleyManager.getInstance();
        mGson = new Gson();
        mBitmapUtils = new BitmapUtils(this);
        // Converts face codes in post and comment text to image spans in getView.
        mFaceConversionUtil = FaceConversionUtil.getInstace();// 初始化表情转换类
        // First load: a pull-down for the stored student, so pageNum is reset to 1 and an empty
        // reply shows the empty view.
        getDynamicFormService(Constants.getmStuListEntity().getStuId(), PullType.PullDown, 0);
    }

    /**
     * Builds the emoji pager and its dots. With 3 emoji pages there are 5 pages and 5 dots; dots 0
     * and 4 are hidden, and the pager opens on page 1 with dot 1 highlighted and current at 0.
     */
    private void initFaceData() {
        // Runs on the UI thread from initdata; the pager gets its adapter only at the end of this
        // method.
        emojis = FaceConversionUtil.getInstace().emojiLists;
        pageViews = new ArrayList<View>();
        // 左侧添加空页
        View nullView1 = new View(this);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        faceAdapters = new ArrayList<FaceAdapter>();
        // 中间添加表情页
        for (int i = 0; i < emojis.size(); i++) {
            // Each emoji page is a grid with its own adapter, recorded in faceAdapters at the same
            // index.
            GridView view = new GridView(this);
            FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // 获取当前选中项的表情类
                    ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
                    // The delete icon removes text before the cursor; with the cursor at 0 nothing
                    // is removed.
                    if (emoji.getId() == R.drawable.face_del_icon) {
                        int selection = mEt_comment.getSelectionStart();
                        String text = mEt_comment.getText().toString();
                        if (selection > 0) {
                            // substring runs to the end of the text, so this equals "]" only when
                            // the cursor sits right after a final "]". In that case, when the text
                            // has a "[", everything from the last "[" up to the cursor is removed
                            // as one face code; otherwise one character before the cursor is
                            // removed.
                            String text2 = text.substring(selection - 1);
                            if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                                int start = text.lastIndexOf("[");
                                int end = selection;
                                mEt_comment.getText().delete(start, end);
                                return;
                            }
                            mEt_comment.getText().delete(selection - 1, selection);
                        }
                    }
                    // An entry with a character code is turned into a face span and appended at
                    // the end of the text, not at the cursor.
                    if (!TextUtils.isEmpty(emoji.getCharacter())) {
                        SpannableString spannableString = FaceConversionUtil.getInstace().addFace(WeekRecipe.this,
                                emoji.getId(), emoji.getCharacter());
                        mEt_comment.append(spannableString);
                    }
                }
            });
            // Seven columns stretched to fill the width; the transparent selector set below keeps
            // taps from drawing a highlight.
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        // 右侧添加空页面
        View nullView2 = new View(this);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);

        pointViews = new ArrayList<ImageView>();
        // 添加点
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Dots are 8 by 8 pixels with 10 pixels on each side; layout params take raw pixels,
            // not dp.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(point, layoutParams);
            // The first and last dots belong to the blank pages and are hidden, but they still
            // count in the list, so dot i matches page i.
            if (i == 0 || i == pageViews.size() - 1) {
                point.setVisibility(View.GONE);
            }
            // Dot 1 is highlighted to match the starting page set below.
            if (i == 1) {
                point.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(point);
        }

        mVp_face.setAdapter(new ViewPagerAdapter(pageViews));

        // Page 0 is blank, so the pager starts on the first emoji page, which is faceAdapters
        // index 0.
        mVp_face.setCurrentItem(1);
        current = 0;
        mVp_face.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the first emoji page, so current becomes 0.
                current = position - 1;
                // 描绘分页点
                draw_Point(position);
                // 如果是第一页则显示pageViews.size()-2个页面
                if (position == pointViews.size() - 1 || position == 0) {
                    // Landing on a blank page sends the pager to its neighbour: with 5 pages,
                    // selecting 0 moves to 1 and selecting 4 moves to 3. That setCurrentItem
                    // selects the real page, which runs this listener again and sets current and
                    // the dots for it.
                    if (position == 0) {
                        mVp_face.setCurrentItem(position + 1);// 第二页
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        mVp_face.setCurrentItem(position - 1);// 倒数第二页
                        pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }
        });

    }

    /**
     * 描绘分页点
     *
     * @param index
     */
    public void draw_Point(int index) {
        // Highlights dot index and clears every other dot from 1 up; dot 0 is never touched
        // because its page is blank and its dot hidden.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    /**
     * Fetches posts for the given student id and hands them to initDynamicData. position is used
     * only by a comment reload, as the row to select afterwards.
     */
    private void getDynamicFormService(String mStuId, final PullType pullType, final int position) {
        // A pull-down, and every reload and class-switch call, restarts at page 1. A pull-up has
        // already incremented pageNum in the refresh listener. A comment reload keeps pageNum and
        // asks for all pages loaded so far as one page.
        if (pullType != null && pullType == PullType.PullDown) {
            pageNum = 1;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: after three pages, a comment reload sends pageNum=1 and pageSize=30, while a
        // pull-up to the third page sends pageNum=3 and pageSize=10.
        params.put("pageNum", "" + (isComment ? 1 : pageNum));
        params.put("pageSize", "" + (isComment ? 10 * pageNum : 10));
        params.put("stuId", mStuId);
        mVolleyManager.getString(Constants.SERVER + Constants.QUERY_DIET_DYNAMIC, params, "Dynamic",
                new NetResult<String>() {

                    @Override
                    public void onSucceed(String response) {
                        // A reply that parses to null changes nothing, not even the process state.
                        ClassDynamic classDynamicinfo = mGson.fromJson(response, ClassDynamic.class);
                        if (classDynamicinfo != null) {
                            int code = classDynamicinfo.code;
                            switch (code) {
                                case 200:
                                    // The rows are stored before the state changes below, so the
                                    // list has its data when it is shown.
                                    initDynamicData(classDynamicinfo, pullType);
                                    // After a comment the loaded rows are reloaded, then the list
                                    // jumps back to the row that was commented on.
                                    if (isComment) {
                                        mLv_dynamic.getRefreshableView().setSelection(position);
                                        isComment = false;
                                    }
                                    // An empty reply shows the empty view only on a pull-down; on
                                    // a pull-up or a comment reload (pullType null) the existing
                                    // rows stay shown as succeeded.
                                    if (classDynamicinfo.data.size() > 0) {
                                        mLv_dynamic.setProcessState(ProcessState.Succeed);
                                    } else {
                                        if (pullType != null && pullType == PullType.PullDown) {
                                            mLv_dynamic.setProcessState(ProcessState.Emptydata);
                                        } else {
                                            mLv_dynamic.setProcessState(ProcessState.Succeed);
                                        }
                                    }
                                    break;

                                default:
                                    // Another code is taken as a failure: a pull-up's page is
                                    // given back and the loading ends as failed.
                                    onFailure(null);
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Any network failure shows the timeout view, whose reload button fetches
                        // page 1 again. A failed pull-up takes back its page number, so the next
                        // pull-up asks for the same page.
                        if (pullType == PullType.PullUp) {
                            pageNum--;
                        }
                        mLv_dynamic.setProcessState(ProcessState.TimeOut);
                    }
                });

    }

    private void initDynamicData(ClassDynamic classDynamicinfo, PullType pullType) {
        // A comment reload keeps the existing adapter and only notifies it, so the list is not
        // reset before setSelection. It brings every loaded row again. With one page loaded the
        // list is replaced. With more, old rows whose id appears in the reply are dropped and the
        // reply is appended: old [a,b,c] plus new [c,d] gives [a,b,c,d], with c taken from the
        // reply.
        if (isComment) {
            if (pageNum == 1) {
                mDynamicList = classDynamicinfo.data;
            } else {
                ArrayList<DynamicDetail> moreData = classDynamicinfo.data;
                ArrayList<DynamicDetail> delData = new ArrayList<DynamicDetail>();
                for (DynamicDetail dynamicDetail : mDynamicList) {
                    for (DynamicDetail dynamicDetail2 : moreData) {
                        if (dynamicDetail2.id.equals(dynamicDetail.id)) {
                            delData.add(dynamicDetail);
                        }
                    }
                }
                mDynamicList.removeAll(delData);
                mDynamicList.addAll(moreData);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // A pull-up appends the new page and relies on mAdapter from an earlier full load.
            if (pullType != null && pullType == PullType.PullUp) {
                ArrayList<DynamicDetail> moreData = classDynamicinfo.data;
                if (mDynamicList != null) {
                    mDynamicList.addAll(moreData);
                }
            } else {
                // A pull-down, or any other non-comment load, replaces the list and attaches a new
                // adapter built on it.
                mDynamicList = classDynamicinfo.data;
                mAdapter = new DynamicFmAdapter();
                mLv_dynamic.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 从所有班级Tab中筛选出个人需要的班级Tab
     */
    private ArrayList<Userinfo.DataEntity.ClassListEntity> getClassTabs(List<Userinfo.DataEntity.ClassListEntity> classList, String[] classIdList) {
        // Keeps classList order and adds an entry once per matching id, so classList [A, B, C]
        // with ids ["C", "A", "A"] gives [A, A, C].
        ArrayList<Userinfo.DataEntity.ClassListEntity> classTabList = new ArrayList<Userinfo.DataEntity.ClassListEntity>();
        for (Userinfo.DataEntity.ClassListEntity entity : classList) {
            for (String classId : classIdList) {
                if (entity.getId().equals(classId)) {
                    classTabList.add(entity);
                }
            }
        }
        return classTabList;
    }

    /**
     * Sends the unlike for one post and updates that row's views directly, without reloading the
     * list. On a 200 reply the liker labels are rebuilt from the reply, the liker row and
     * separator are hidden when the reply holds no one, and the icon returns to not liked; any
     * other code or a network failure leaves the row as it was.
     */
    private void cancelAgree(String dyId, String UserId, final LinearLayout ll_argee, final ImageView iv_agree,
                             final RelativeLayout rl_agree, final View view_line) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dyNamicId", dyId);
        params.put("userId", UserId);
        mVolleyManager.postString(Constants.SERVER + Constants.CANCEL_TEACH_AGREE, params, "cancle_agree",
                new NetResult<String>() {

                    @Override
                    public void onSucceed(String response) {
                        DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                        if (deleteDynamic != null) {
                            int code = deleteDynamic.code;
                            switch (code) {
                                case 200:
                                    ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                                    if (data != null) {
                                        // Labels are rebuilt from scratch: the first name is plain
                                        // and each later one starts with a comma, so likers x and
                                        // y show as "x" then ",y"; each label's tag is that
                                        // liker's user id.
                                        ll_argee.removeAllViews();
                                        for (DeleteDynamic.AgreePerson agreePerson : data) {
                                            if (ll_argee.getChildCount() == 0) {
                                                TextView view = new TextView(WeekRecipe.this);
                                                view.setTextColor(Color.rgb(0, 204, 102));
                                                view.setText(agreePerson.name);
                                                view.setTag(agreePerson.userId);
                                                ll_argee.addView(view);
                                            } else {
                                                TextView view = new TextView(WeekRecipe.this);
                                                view.setTextColor(Color.rgb(0, 204, 102));
                                                view.setText("," + agreePerson.name);
                                                view.setTag(agreePerson.userId);
                                                ll_argee.addView(view);
                                            }
                                        }
                                    }
                                    if (data == null || data.size() == 0) {
                                        rl_agree.setVisibility(View.GONE);
                                        view_line.setVisibility(View.GONE);
                                    }
                                    iv_agree.setBackgroundResource(R.drawable.dz_n);
                                    // The icon's tag is the like state the row's click listener
                                    // reads, so it is set to match the new icon.
                                    iv_agree.setTag(false);
                                    break;

                                default:
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {

                    }
                });
    }

    /**
     * Stores who comments, on whom, on which post and as what kind of message; the send button
     * reads these fields, and each tap on a comment button or comment overwrites them.
     */
    private void setCommentBaseMessage(String comment_user_id, String by_user_id, String dynamic_id, String type,
                                       String msgType, int position) {
        this.comment_user_id = comment_user_id;
        this.by_user_id = by_user_id;
        this.dynamic_id = dynamic_id;
        this.type = type;
        this.msgType = msgType;
        this.index = position;
    }

    /**
     * Sends the like for one post and updates that row's views directly. On a 200 reply the labels
     * are rebuilt the same way as in cancelAgree, the liker row and separator are shown whatever
     * the reply holds, and the icon and its tag switch to liked; other codes and failures change
     * nothing.
     */
    private void clickAgree(String dyId, String UserId, final LinearLayout ll_argee, final ImageView iv_agree,
                            final RelativeLayout rl_agree, final View view_line) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dyNamicId", dyId);
        params.put("userId", UserId);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_AGREE, params, "add_agree",
                new NetResult<String>() {

                    @Override
                    public void onSucceed(String response) {
                        DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                        if (deleteDynamic != null) {
                            int code = deleteDynamic.code;
                            switch (code) {
                                case 200:
                                    ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                                    if (data != null) {
                                        ll_argee.removeAllViews();
                                        for (DeleteDynamic.AgreePerson agreePerson : data) {
                                            if (ll_argee.getChildCount() == 0) {
                                                TextView view = new TextView(WeekRecipe.this);
                                                view.setTextColor(Color.rgb(0, 204, 102));
                                                view.setText(agreePerson.name);
                                                view.setTag(agreePerson.userId);
                                                ll_argee.addView(view);

                                            } else {
                                                TextView view = new TextView(WeekRecipe.this);
                                                view.setTextColor(Color.rgb(0, 204, 102));
                                                view.setText("," + agreePerson.name);
                                                view.setTag(agreePerson.userId);
                                                ll_argee.addView(view);
                                            }
                                        }
                                    }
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

                    @Override
                    public void onFailure(VolleyError error) {

                    }
                });
    }

    /**
     * Only one listener is kept; each call of calculateScrooll replaces the previous one.
     */
    private void setOnLayoutChangeAfterListener(OnLayoutChangeAfterListener listener) {
        this.mListener = listener;
    }

    private OnLayoutChangeAfterListener mListener;

    /**
     * Records the row's button_line position on screen at the tap, before the keyboard opens, and
     * leaves a listener that onLayoutChange runs once the keyboard height is known. Example: a y
     * of 1500, a keyboard of 800 and density 3 give 1500 - 800 - 120 = 580, so the list is moved
     * by -580.
     */
    private void calculateScrooll(final TextView button_line) {
        int[] location = new int[2];
        button_line.getLocationOnScreen(location);
        final int x = location[0];
        final int y = location[1];
        setOnLayoutChangeAfterListener(new OnLayoutChangeAfterListener() {
            @Override
            public void OnChangeAfter(int keyboard) {
                int distent = y - keyboard - (int) mDensity * 40;
                scrollVertical(mLv_dynamic.getRefreshableView(), WeekRecipe.this, distent);
                // Cleared so later keyboard openings scroll nothing until another comment tap sets
                // it again.
                isComment1 = false;
            }
        });
    }

    /**
     * Runs on the main thread and passes -y for both arguments of the list's trackMotionScroll,
     * found by reflection; a null list does nothing.
     */
    public void scrollVertical(final ListView listView, Activity activity, final int y) {
        if (listView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeMethod(listView, "trackMotionScroll", new Object[]{-y, -y},
                            new Class[]{int.class, int.class});
                }
            });
        }
    }

    /**
     * invoke the method by reflection
     *
     * @param object         the object that need to invoke the method
     * @param methodName     the method name that you wang to invoke
     * @param params         the parameter that is type of Object
     * @param parameterTypes the parameter types
     * @return the object that the real method returns
     */
    public Object invokeMethod(Object object, String methodName, Object[] params, Class[] parameterTypes) {
        // Calls a method by name even when it is not public. Returns null when object is null,
        // when no class in the chain declares a matching method, when the call throws one of the
        // caught exceptions, or when the method returns nothing.
        Object returnObj = null;
        if (object == null) {
            return null;
        }
        Class ownerClass = object.getClass();
        Method method = null;
        // Checks the runtime class and then each superclass, stopping before Object;
        // getDeclaredMethod sees non-public methods but only those declared in that one class,
        // hence the walk.
        while (ownerClass != Object.class) {
            try {
                method = ownerClass.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException | SecurityException e) {
                ownerClass = ownerClass.getSuperclass();
                continue;
            }
            break;
        }
        if (method != null) {
            // Lifts the access check so a non-public method can be invoked.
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
        return returnObj;
    }

    /**
     * 显示删除动态dialog
     */
    private void showDelDialog(final String id, final int position) {
        // Asks before deleting; only the positive button calls deleteDynamic, with the post id and
        // row position from the row that was tapped.
        AlertDialog.Builder builder = new Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除这条动态？");
        builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDynamic(id, position);
            }
        });
        // The negative button has an empty listener; the dialog closes on either button.
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Deletes a post on the server; on a 200 reply it toasts, removes the entry at the given
     * position and refreshes the list. Other codes and failures leave the list unchanged.
     */
    private void deleteDynamic(String id, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dynamicId", id);
        mVolleyManager.getString(Constants.SERVER + Constants.DELETE_DYNAMIC, params, "delete_dynamic",
                new NetResult<String>() {

                    @Override
                    public void onSucceed(String response) {
                        DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                        if (deleteDynamic != null) {
                            int code = deleteDynamic.code;
                            switch (code) {
                                case 200:
                                    Toast.makeText(WeekRecipe.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    mDynamicList.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    break;

                                default:
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {

                    }
                });
    }

    /**
     * Opens MyDynamicActivity with the five arguments as string extras under the same names.
     */
    private void jumpActivity(String query_type, String user_id, String imghead, String name, String class_data) {
        Intent intent = new Intent(this, MyDynamicActivity.class);
        intent.putExtra("query_type", query_type);
        intent.putExtra("user_id", user_id);
        intent.putExtra("imghead", imghead);
        intent.putExtra("name", name);
        intent.putExtra("class_data", class_data);
        startActivity(intent);

    }

    /**
     * Wires the buttons and the list: a pull-down passes its pullType straight on, and a pull-up
     * first raises pageNum so the request asks for the next page.
     */
    private void initListener() {
        mMClass_sel_item.setOnClickListener(this);
        mHead_back_action.setOnClickListener(this);
        mFl_add_dynamicFm.setOnClickListener(this);
        mBtn_face.setOnClickListener(this);
        mBtn_send.setOnClickListener(this);
        // 下拉刷新
        mLv_dynamic.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullType pullType) {
                getDynamicFormService(Constants.getmStuListEntity().getStuId(), pullType, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullType pullType) {
                pageNum++;
                getDynamicFormService(Constants.getmStuListEntity().getStuId(), pullType, 0);
            }
        });
        // 超时重新刷新消息
        mLv_dynamic.getTimeoutProcessView().setOnReloadListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reload button shows the loading state and then starts again from page 1 for
                // the stored student.
                mLv_dynamic.setProcessState(ProcessState.PreLoad);
                getDynamicFormService(Constants.getmStuListEntity().getStuId(), PullType.PullDown, 0);
            }
        });
    }

    /**
     * Dispatches clicks from the five views registered in initListener; picks in the class window
     * arrive in onItemClick instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.btn_send:// 发送评论
                commitComment(index);
                break;
            case R.id.btn_face:
                // Acts only while the face panel is hidden: it focuses the field, toggles the
                // keyboard and 70 ms later lets the handler show the panel and the comment bar.
                if(isShow){
                    hander.sendEmptyMessageDelayed(1, 70);
                    showInput();
                }
                break;
            case R.id.mClass_sel_item:
                // The class picker opens only when mClassTab holds at least one class.
                if (mClassTab != null && mClassTab.size() != 0) {
                    mClassWindow = new PullDownWindow(mMClass_sel_item, mClassTab, this);
                    mClassWindow.setItemClickListener(this);
                    mClassWindow.show();
                }
                break;
            case R.id.fl_add_dynamicFm:
                // Opens the publish screen with the current class id, the user id and
                // dynamic_type.
                Intent intent = new Intent(this, PublishDynamicFmActivity.class);
                intent.putExtra("classId", mClassId);
                intent.putExtra("mUserId", mTeacherId);
                intent.putExtra("type", dynamic_type);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Focuses the comment field and toggles the soft keyboard; toggleSoftInput closes it instead
     * if it is already showing.
     */
    private void showInput() {
        mEt_comment.requestFocus();
        InputMethodManager imm= (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Registers the keyboard detection each time the screen resumes; onLayoutChange reads the
     * bottom edge of mLl_recommend.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 键盘监听
        mLl_recommend.addOnLayoutChangeListener(this);
    }

    /**
     * Both set once in initdata; keyHeight is the threshold onLayoutChange compares with.
     */
    private int screenHeight = 0;
    private int keyHeight = 0;
    /**
     * Set by onLayoutChange; after a send, commitComment toggles the keyboard only while this is
     * true, so a closed keyboard is not opened.
     */
    private boolean isOpenKeyBoard = false;
    /**
     * True from a comment tap until the next keyboard opening has run the pending scroll.
     */
    private boolean isComment1 = false;

    /**
     * Reads a drop of the layout's bottom edge by more than keyHeight as the keyboard opening and
     * a rise by as much as its closing; layouts with a zero bottom are ignored. Example: with
     * keyHeight 640, a bottom going from 1800 to 1000 is a drop of 800, so keyboard becomes 800,
     * the pending scroll runs, the comment bar shows and an open face panel is hidden.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            keyboard = oldBottom - bottom;
            if (isComment1 && mListener != null) {
                mListener.OnChangeAfter(keyboard);
            }
            isOpenKeyBoard = true;
            mLl_comment.setVisibility(View.VISIBLE);
            if (mRl_facechoose.getVisibility() == View.VISIBLE) {
                mRl_facechoose.setVisibility(View.GONE);
                isShow=true;
            }
        } else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight) && mRl_facechoose
                .getVisibility() == View.GONE)) {
            // A closing keyboard hides the comment bar only when the face panel is hidden, so the
            // bar stays while the user picks faces.
            isOpenKeyBoard = false;
            mLl_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Callback run by onLayoutChange with the measured keyboard height.
     */
    interface OnLayoutChangeAfterListener {
        void OnChangeAfter(int keyboard);
    }

    /**
     * 提交评论
     */
    private void commitComment(final int index) {
        // Sends the comment text with the target fields from setCommentBaseMessage; index is the
        // row to select after the reload.
        HashMap<String, String> params = new HashMap<String, String>();
        String content = mEt_comment.getText().toString();
        try {
            // The text is URL-encoded as UTF-8 before it goes into the params, so "a b" is sent as
            // "a+b"; UTF-8 is a standard charset every Java runtime has, so the catch is not
            // reached in practice.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("comment_user_id", comment_user_id);
        params.put("by_user_id", by_user_id);
        params.put("dynamic_id", dynamic_id);
        params.put("type", type);
        params.put("msgType", msgType);
        params.put("content", content);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_COMMENT, params, "add_comment",
                new NetResult<String>() {

                    @Override
                    public void onSucceed(String response) {
                        DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                        if (deleteDynamic != null) {
                            int code = deleteDynamic.code;
                            switch (code) {
                                case 200:
                                    Toast.makeText(WeekRecipe.this, "评论成功", Toast.LENGTH_SHORT).show();
                                    isComment = true;
                                    // Reloads the loaded pages with isComment set, so
                                    // initDynamicData keeps the adapter and onSucceed scrolls back
                                    // to the commented row.
                                    getDynamicFormService(Constants.getmStuListEntity().getStuId(), null,
                                            index);
                                    // Re-enables the send button once a comment has gone through.
                                    mBtn_send.setEnabled(true);
                                    if (isOpenKeyBoard) {// 当键盘打开时关闭键盘
                                        InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(
                                                Activity.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    // After a send the comment bar and face panel are hidden and
                                    // the text cleared; a non-200 reply or a failure keeps the
                                    // text in the field.
                                    if(mLl_comment.getVisibility()==View.VISIBLE){
                                        mLl_comment.setVisibility(View.GONE);
                                    }
                                    if (mRl_facechoose.getVisibility() == View.VISIBLE) {
                                        mRl_facechoose.setVisibility(View.GONE);
                                    }
                                    mEt_comment.setText("");
                                    break;

                                default:
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onFailure(VolleyError error) {

                    }
                });
    }

    /**
     * Handles a pick in the class window: shows the class name, reloads page 1 with the class id
     * as the stuId parameter, and keeps the id for the publish screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        String name = mClassTab.get(index).getName();
        mClass_Tab.setText(name);
        String classId = mClassTab.get(index).getId();
        getDynamicFormService(classId, PullType.PullDown, 0);
        mClassId = classId;
        mClassWindow.dismiss();
    }

    /**
     * Draws each post from mDynamicList; getCount and getItem read the field live, so changes show
     * after notifyDataSetChanged.
     */
    class DynamicFmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDynamicList.size();
        }

        @Override
        public DynamicDetail getItem(int position) {
            return mDynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through ViewHolder; the header, text, image grid, likers, like icon,
         * delete button and comments are all set again for each position, so no recycled row keeps
         * the previous post's content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WeekRecipe.this, R.layout.item_listview_dynamic, null);
                holder.imageView_userhead = (ImageView) convertView.findViewById(R.id.imageView_userhead);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                holder.iv_agree = (ImageView) convertView.findViewById(R.id.iv_agree);
                holder.iv_send_message = (RelativeLayout) convertView.findViewById(R.id.iv_send_message);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_massage = (TextView) convertView.findViewById(R.id.tv_massage);
                holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
                holder.button_line = (TextView) convertView.findViewById(R.id.button_line);
                holder.agree_list = (LinearLayout) convertView.findViewById(R.id.agree_list);
                holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
                holder.rl_agree = (RelativeLayout) convertView.findViewById(R.id.rl_agree);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.conmment = (LinearLayout) convertView.findViewById(R.id.conmment);
                holder.gridView1 = (ShowGridView) convertView.findViewById(R.id.gridView1);
                holder.view_line = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DynamicDetail item = getItem(position);
            // A post without a head image shows the app logo, decoded from resources on each call.
            if (TextUtils.isEmpty(item.headImgUrl)) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
                holder.imageView_userhead.setImageBitmap(bitmap);
            } else {
                mBitmapUtils.display(holder.imageView_userhead, Constants.SERVER + item.headImgUrl);
            }
            holder.tv_name.setText(item.userName);
            holder.tv_class.setText(item.className);
            holder.tv_date.setText(item.createTime);
            // Face codes become image spans, sized 22 here and 16 in comments.
            SpannableString spannableString = mFaceConversionUtil.getExpressionString(WeekRecipe.this,
                    item.content, 22);
            holder.tv_massage.setText(spannableString);

            // 图片资源显示区域
            if (item.imgList.size() == 1) {
                // One image: the text from the last "." decides the layout, so "p/a.mp4" gives
                // ".mp4" and uses the video cell, while other endings use the single-image cell.
                String imagePath = item.imgList.get(0).imgPath;
                String fileName = imagePath.substring(imagePath.lastIndexOf("."));
                holder.gridView1.setNumColumns(1);
                if (".3gp".equals(fileName) || ".mp4".equals(fileName)) {
                    holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_grid_one_video));
                } else {
                    holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_grid_one));
                }
            } else if (item.imgList.size() == 2 || item.imgList.size()
                    == 4 || item.imgList.size() == 8) {
                // 2, 4 and 8 images use two columns; 3, 5, 6, 7 and 9 use three. Other counts,
                // including 0, show no images, so a recycled row drops the previous post's.
                holder.gridView1.setNumColumns(2);
                holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_gridview_twoimg));
            } else if (item.imgList.size() == 3 || item.imgList.size()
                    == 6 || item.imgList.size() == 9 || item.imgList.size() == 5 || item.imgList.size() == 7) {
                holder.gridView1.setNumColumns(3);
                holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_gridview));
            } else {
                holder.gridView1.setAdapter(null);
            }
            // 点赞人显示区域
            ArrayList<ClassDynamic.AgreePerson> agreelist = item.agreeList;
            // Recycled rows still hold the previous post's liker labels, so the row is emptied
            // before the labels are added.
            holder.agree_list.removeAllViews();
            for (ClassDynamic.AgreePerson agreePerson : agreelist) {
                if (holder.agree_list.getChildCount() == 0) {
                    TextView view = new TextView(WeekRecipe.this);
                    view.setTextColor(Color.rgb(0, 204, 102));
                    view.setText(agreePerson.name);
                    view.setTag(agreePerson.userId);
                    holder.agree_list.addView(view);
                } else {
                    TextView view = new TextView(WeekRecipe.this);
                    view.setTextColor(Color.rgb(0, 204, 102));
                    view.setText("," + agreePerson.name);
                    view.setTag(agreePerson.userId);
                    holder.agree_list.addView(view);
                }
            }
            // The liked state is read back from the labels: any label whose text contains mName
            // counts, so with mName "x" the labels "y" and ",x" give true.
            boolean hasAgree = false;
            int childCount = holder.agree_list.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView childAt = (TextView) holder.agree_list.getChildAt(i);
                String tag = (String) childAt.getTag();
                if (childAt.getText().toString().contains(mName)) {
                    hasAgree = true;
                }
            }
            // Only the author sees the delete button; INVISIBLE keeps its space for other posts.
            if (userId.equals(item.userId)) {
                holder.tv_del.setVisibility(View.VISIBLE);
                holder.tv_del.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDelDialog(item.id, position);
                    }
                });
            } else {
                holder.tv_del.setVisibility(View.INVISIBLE);
            }
            // 判断是否含有自己的名字
            // 判断是否已经赞过该动态 设置该条动态赞的显示
            if (!hasAgree) {// 未赞
                holder.iv_agree.setBackgroundResource(R.drawable.dz_n);
            } else {
                holder.iv_agree.setBackgroundResource(R.drawable.dz_c);
            }
            // The tag carries the liked state to the click listener below, and clickAgree and
            // cancelAgree update it.
            holder.iv_agree.setTag(hasAgree);

            // A final copy of the holder for the listener, bound to this row's views at draw time.
            final ViewHolder holder1 = holder;

            holder.iv_agree.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断是否赞过
                    if (!(Boolean) holder1.iv_agree.getTag()) {
                        // The tag decides between liking and unliking; both requests update the
                        // views of this row when the reply arrives.
                        clickAgree(item.id, userId, holder1.agree_list, holder1.iv_agree, holder1.rl_agree,
                                holder1.view_line);
                    } else {// 已点赞过
                        cancelAgree(item.id, userId, holder1.agree_list, holder1.iv_agree, holder1.rl_agree,
                                holder1.view_line);
                    }

                }
            });

            // 显示评论的内容区域
            final ArrayList<CommentSingleBean> commentList = item.commentList;
            // Comment views are built fresh on each draw, so the old ones are removed first.
            holder.conmment.removeAllViews();
            // The separator shows only when the post has both comments and likers: 2 comments and
            // no likers show the comments and hide the liker row and separator.
            if (commentList.size() == 0) {
                holder.ll_comment.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.ll_comment.setVisibility(View.VISIBLE);
                holder.view_line.setVisibility(View.VISIBLE);
            }
            if (agreelist.size() == 0) {
                holder.rl_agree.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.rl_agree.setVisibility(View.VISIBLE);
                holder.view_line.setVisibility(View.VISIBLE);
            }
            if (commentList.size() == 0 || agreelist.size() == 0) {
                holder.view_line.setVisibility(View.GONE);
            }
            for (final CommentSingleBean commentBean : commentList) {
                View view = View.inflate(WeekRecipe.this, R.layout.comment, null);
                TextView tv_person = (TextView) view.findViewById(R.id.tv_person);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                SpannableString spannable = mFaceConversionUtil.getExpressionString(WeekRecipe.this,
                        commentBean.content, 16);
                // msgType 0 shows "author:", anything else shows the author, the reply word and
                // the replied-to user, then the colon.
                if (commentBean.msgType == 0) {
                    tv_person.setText(commentBean.commentUserName + ":");
                    tv_content.setText(spannable);
                } else {
                    tv_person.setText(commentBean.commentUserName + "回复" + commentBean.byUserName + ":");
                    tv_content.setText(spannable);
                }

                final ViewHolder holder2 = holder;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a comment prepares a reply with msgType "1": a plain comment's
                        // reply goes to its author, a reply's goes to the user it was addressed
                        // to.
                        isComment1 = true;
                        isShow=true;
                        mEt_comment.requestFocus();
                        calculateScrooll(holder2.button_line);
                        InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        if (commentBean.msgType == 0) {
                            mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                            setCommentBaseMessage(userId, commentBean.commentUserId, item.id, "0", "1", position);
                        } else {
                            mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                            setCommentBaseMessage(userId, commentBean.byUserId, item.id, "0", "1", position);
                        }
                    }
                });
                holder.conmment.addView(view);
            }

            final ViewHolder holder2 = holder;
            // The comment button targets the post's author with msgType "0"; as with comment taps,
            // it arms the scroll, opens the keyboard and stores the row position for the send.
            holder.iv_send_message.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isComment1 = true;
                    isShow=true;
                    mEt_comment.requestFocus();
                    // 显示评论键盘
                    calculateScrooll(holder2.button_line);
                    InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    setCommentBaseMessage(userId, item.userId, item.id, "0", "0", position);
                }
            });
            return convertView;
        }

    }

    /**
     * Views of one post row, kept as the row's tag.
     */
    public static class ViewHolder {
        public ImageView imageView_userhead;
        public TextView tv_name;
        public TextView tv_class;
        public ImageView iv_agree;
        public RelativeLayout iv_send_message;
        public TextView tv_date;
        public TextView tv_massage;
        public TextView tv_del;
        public TextView button_line;
        public LinearLayout agree_list;
        public LinearLayout ll_comment;
        public RelativeLayout rl_agree;
        public LinearLayout ll_content;
        public LinearLayout conmment;
        public ShowGridView gridView1;
        public View view_line;
    }

    /**
     * Holds the single image view of a grid cell.
     */
    public class ViewHolder1 {
        public ImageView iv_iamge;
    }

    /**
     * Fills a post's image grid; the cell layout passed in by DynamicFmAdapter decides between
     * video and image behaviour.
     */
    public class ImageAdapter extends BaseAdapter {
        private ArrayList<ClassDynamic.ImageBean> mImgList;
        /**
         * Default cell layout, replaced by the two-argument constructor.
         */
        private int LayoutId = R.layout.item_gridview;

        public ImageAdapter(ArrayList<ClassDynamic.ImageBean> imgList, int LayoutId) {
            this.mImgList = imgList;
            this.LayoutId = LayoutId;
        }

        public ImageAdapter(ArrayList<ClassDynamic.ImageBean> imgList) {
            this.mImgList = imgList;
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public ClassDynamic.ImageBean getItem(int position) {
            return mImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder1();
                // Every cell of one adapter uses the same layout, so recycled cells always match.
                convertView = View.inflate(WeekRecipe.this, LayoutId, null);
                viewHolder.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder1) convertView.getTag();
            }
            final ClassDynamic.ImageBean item = getItem(position);
            // Backslashes in the stored path become forward slashes before the server address is
            // added, so "a\b.jpg" becomes "a/b.jpg".
            final String path = item.imgPath.replaceAll("\\\\", "/");
            // 视频布局时，将smallImgPath图片设置显示
            if (LayoutId == R.layout.item_grid_one_video) {
                // In the video cell a thumbnail is loaded only when isVideo is 0 and smallImgPath
                // is set; the tap plays the full server path.
                if (item.isVideo == 0 && !TextUtils.isEmpty(item.smallImgPath)) {
                    String img = item.smallImgPath.replaceAll("\\\\", "/");
                    mBitmapUtils.display(viewHolder.iv_iamge, Constants.SERVER + img);
                }
                viewHolder.iv_iamge.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 视频播放页面
                        Intent intent = new Intent(WeekRecipe.this, VideoPlayActivity.class);
                        intent.putExtra("videopath", Constants.SERVER + path);
                        startActivity(intent);
                    }
                });

            } else {
                // Image cells load the full server path, while the tap passes the path without the
                // server prefix to ImageGalleryActivity at index 0.
                mBitmapUtils.display(viewHolder.iv_iamge, Constants.SERVER + path);
                viewHolder.iv_iamge.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> im = new ArrayList<String>();
                        im.add(path);
                        ImageGalleryActivity.launch(WeekRecipe.this, 0, im);
                    }
                });
            }
            return convertView;
        }
    }
}
