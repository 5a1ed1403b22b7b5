/*
 * Shows the class feed of posts for the stored student's class. It fetches the feed from the
 * server page by page through VolleyManager and renders each post with its author, its text with
 * emoji, an image grid or video thumbnail, its likes and its comments. It also handles liking,
 * unliking, deleting, switching class and writing comments through a bottom bar with an emoji
 * pager. mDynamicList, pageNum and mPageCount are shared between loading, paging and the adapter.
 * setCommentBaseMessage stores the comment target that commitComment later sends. Layout-change
 * callbacks detect the soft keyboard and show or hide the comment bar and the activity's radio
 * group.
 */
package com.syvonex.wisdomforparents.ui.fragment;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.syvonex.wisdomforparents.model.bean.CommentBean;
import com.syvonex.wisdomforparents.model.bean.CommentSingleBean;
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.bean.StuClass;
import com.syvonex.wisdomforparents.model.bean.Userinfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.activity.VideoPlayActivity;
import com.syvonex.wisdomforparents.ui.activity.ImageGalleryActivity;
import com.syvonex.wisdomforparents.ui.activity.MainActivity;
import com.syvonex.wisdomforparents.ui.activity.MyDynamicActivity;
import com.syvonex.wisdomforparents.ui.activity.Notice;
import com.syvonex.wisdomforparents.ui.activity.PublishDynamicFmActivity;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;
import com.syvonex.wisdomforparents.ui.view.CircleImageView;
import com.syvonex.wisdomforparents.ui.view.PullDownWindow;
import com.syvonex.wisdomforparents.ui.view.ShowGridView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToProcessStateListView;
import com.syvonex.wisdomforparents.ui.view.pullToListview.PullToRefreshBase;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 班级动态界面
 */
public class Dynamicfm extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLayoutChangeListener {
    private CircleImageView mImageView_userhead;//头像
    private Gson mGson;
    private VolleyManager mVolleyManager;
    /**
     * Classes offered by the class picker and passed on to MyDynamicActivity. The picker opens
     * only when this list has entries.
     */
    private ArrayList<Userinfo.DataEntity.ClassListEntity> mClassTab = new ArrayList<Userinfo.DataEntity.ClassListEntity>();//班级列表
    private String mClassId;//点击班级的id
    private LinearLayout mClass_sel_item;//班级选择按钮
    private PullToProcessStateListView mLv_dynamic;//下拉刷新控件
    private BitmapUtils mBitmapUtils;
    private PullDownWindow mClassWindow;//点击弹出窗口
    private RelativeLayout mAdd;//添加动态
    /**
     * Index into faceAdapters for the emoji page on screen. It is the ViewPager position minus
     * one, because pager page 0 is an empty spacer.
     */
    private int current = 0;//点击，移动游标定位
    private String mUserId = "";
    private String mName = "";
    private FaceConversionUtil mFaceConversionUtil;//表情工具类
    private boolean mB = false;
    private EditText mEt_comment;
    private RelativeLayout mLl_facechoose;
    private LinearLayout mLl_comment;
    private TextView mClass_tab;//班级列表（选择班级按钮）
    private TextView mTv_teachname;
    private ImageView mBtn_face;
    private Button mBtn_send;
    private LinearLayout mLl_recommend;
    private List<FaceAdapter> faceAdapters;
    private List<List<ChatEmoji>> emojis;
    private ViewPager mVp_face;
    private LinearLayout layout_point;
    private ArrayList<View> pageViews;
    private ArrayList<ImageView> pointViews;
    private FrameLayout mFl_add_dynamicFm;
    private MainActivity mActivity;
    private TextView mHead_text;
    private Login mLogin;
    private MediaController mMediaCtrl;
    /**
     * The 1-based page asked for next. A pull-down resets it to 1, a pull-up raises it before its
     * request, and a failed pull-up lowers it again.
     */
    private int pageNum = 1;
    private RelativeLayout mTitle_container;
    private boolean noMore = false;
    /**
     * Backing list that DynamicFmAdapter reads on every call. A first page replaces the reference
     * and later pages are appended to it.
     */
    private ArrayList<ClassDynamic.DynamicDetail> mDynamicList;
    private DynamicFmAdapter mAdapter;
    /**
     * Message 1 toggles the emoji panel. Showing the panel also shows the comment bar, hides the
     * activity's radio group and clears isShow. Hiding the panel restores the radio group and sets
     * isShow again.
     */
    private Handler hander = new Handler() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (mLl_facechoose.getVisibility() == View.VISIBLE) {
                        mLl_facechoose.setVisibility(View.GONE);
                        isShow = true;
                        mActivity.mRadioGroup.setVisibility(View.VISIBLE);
                    } else {
                        mLl_facechoose.setVisibility(View.VISIBLE);
                        mLl_comment.setVisibility(View.VISIBLE);
                        isShow = false;
                        mActivity.mRadioGroup.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * List position of the post being commented on. setCommentBaseMessage sets it, and after a
     * successful send the reload scrolls back to it.
     */
    private int index;
    /**
     * While true, the face button may post the toggle message. It is cleared when the panel opens
     * and set again when the panel closes.
     */
    private boolean isShow = true;
    /**
     * Set when a comment or reply is started from a row. While it is set, the next keyboard-open
     * layout change runs mListener to scroll that row above the keyboard, and the listener clears
     * it.
     */
    private boolean isComment1 = false;
    /**
     * Set after a comment is posted successfully. The next successful load then uses the comment
     * path of initDynamicData, scrolls to the commented row and clears the flag.
     */
    private boolean isComment = false;
    /**
     * Screen density, used to turn dp sizes into pixels. For example, 40 dp at density 3 is 120
     * px.
     */
    private float mDensity;
    /**
     * Total page count from the last successful load. A pull-up sends no request once pageNum
     * passes it.
     */
    private int mPageCount;
    private int screenHeight = 0;
    /**
     * A third of the screen height. A change in mLl_recommend's bottom edge larger than this
     * counts as the keyboard opening or closing.
     */
    private int keyHeight = 0;
    /**
     * Last measured keyboard height in pixels, taken as oldBottom minus bottom.
     */
    private int keyboard;


    /**
     * Callback that receives the keyboard height once a keyboard-open layout change is seen.
     */
    interface OnLayoutChangeAfterListener {
        void OnChangeAfter(int keyboardHeight);
    }

    /**
     * Set by calculateScrooll. It is run only while isComment1 is true.
     */
    private OnLayoutChangeAfterListener mListener;
    /**
     * True after a layout change that looked like the keyboard opening, false after one that
     * looked like it closing. commitComment toggles the keyboard only when this is true.
     */
    private boolean isOpenKeyBoard = false;

    /**
     * Inflates the feed layout and adds flipper_dynamic as a list header holding the student name,
     * class name and avatar. initData runs before initListener because initListener hands
     * mBitmapUtils, which initData creates, to PauseOnScrollListener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View recomment = View.inflate(BaseApplication.getContext(), R.layout.fm_dynamic, null);
        mClass_tab = (TextView) recomment.findViewById(R.id.teach_sel_text1);
        mClass_sel_item = (LinearLayout) recomment.findViewById(R.id.mClass_sel_item);
        mLl_facechoose = (RelativeLayout) recomment.findViewById(R.id.ll_facechoose);
        mTitle_container = (RelativeLayout) recomment.findViewById(R.id.title_container);
        mEt_comment = (EditText) recomment.findViewById(R.id.et_comment);
        mFl_add_dynamicFm = (FrameLayout) recomment.findViewById(R.id.fl_add_dynamicFm);
        mAdd = (RelativeLayout) recomment.findViewById(R.id.head_back_action);
        mLl_comment = (LinearLayout) recomment.findViewById(R.id.ll_comment);
        layout_point = (LinearLayout) recomment.findViewById(R.id.iv_image);
        mVp_face = (ViewPager) recomment.findViewById(R.id.vp_contains);
        mBtn_face = (ImageView) recomment.findViewById(R.id.btn_face);
        mBtn_send = (Button) recomment.findViewById(R.id.btn_send);
        mLl_recommend = (LinearLayout) recomment.findViewById(R.id.ll_recommend);
        mLv_dynamic = (PullToProcessStateListView) recomment.findViewById(R.id.lv_dynamic);
        // The header is added here, before initDynamicData ever sets an adapter. Older Android
        // ListView versions require headers to be added before setAdapter.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.flipper_dynamic, null);
        mTv_teachname = (TextView) view.findViewById(R.id.tv_teachname);
        mHead_text = (TextView) view.findViewById(R.id.head_text);
        mImageView_userhead = (CircleImageView) view.findViewById(R.id.imageView_userhead);
        // The header takes list row 0, so post n sits at row n + 1. This is why the comment reload
        // selects position + 1.
        mLv_dynamic.getRefreshableView().addHeaderView(view);

        //初始化数据
        initData();

        //点击监听
        initListener();
        return recomment;

    }

    /**
     * Wires the click targets, pull-to-refresh in both directions, the timeout reload button and
     * the scroll listener that tints the title bar.
     */
    private void initListener() {
        mFl_add_dynamicFm.setOnClickListener(this);
        mBtn_face.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mClass_sel_item.setOnClickListener(this);
        mBtn_send.setOnClickListener(this);
        // A pull-down first refreshes the student's class data. refreshStudentInfo then reloads
        // page 1 of the feed.
        mLv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                //刷新班级信息,拉去学生信息表
                refreshStudentInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.PullType pullType) {
                // The page number is raised before the check. For example, with mPageCount 3 and
                // pageNum 3, pageNum becomes 4, no request is sent and the list reports no more
                // data. The next pull-down sets it back to 1.
                pageNum++;
                if (pageNum <= mPageCount) {
                    getDynamicFormService(mClassId, pullType, 0);
                    mLv_dynamic.setHasMoreData(true);
                } else {
                    mLv_dynamic.setHasMoreData(false);
                }

            }

        });
        mLv_dynamic.getTimeoutProcessView().setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a timeout reloads page 1 of the stored student's class id, which
                // need not match a class picked in the picker.
                mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.PreLoad);
                getDynamicFormService(Constants.getmStuListEntity().getClsId(), PullToRefreshBase.PullType.PullDown, 0);
            }
        });
        mLv_dynamic.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mLv_dynamic.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // firstVisibleItem counts the header row. Any value above 0 means the header has
                // scrolled off the top, so the title bar gets the solid primary colour.
                if (firstVisibleItem > 0) {
                    mTitle_container.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mTitle_container.setBackgroundResource(R.color.transparent);
                }
            }
        });
        mImageView_userhead.setOnClickListener(this);

    }

    /**
     * 从服务器刷新班级信息
     */
    private void refreshStudentInfo() {
        // Asks the server for every student and class entry of this parent. The entry whose stuId
        // matches the stored student replaces the stored one, the labels are updated and page 1 is
        // reloaded. A failure, or any code other than 200, changes nothing.
        Map<String, String> mMap = new HashMap<>();
        mMap.put("parentId", mLogin.getData().getParentId());
        mVolleyManager.getString(Constants.SERVER + Constants.QUERYALLSTUCLASSBYPARENT, mMap, "queryAllStuClassByParent_app", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                StuClass mStuClass = gson.fromJson(response, StuClass.class);
                // The reply carries its status code as a string, which is parsed here before the
                // switch.
                int code = Integer.parseInt(mStuClass.getCode());
                switch (code) {
                    case 200:
                        for (StuClass.DataEntity.StuListEntity entity : mStuClass.getData().getStuList()) {
                            // If no entry matches, the stored entity stays as it was, and the
                            // labels and reload below use it.
                            if (entity.getStuId().equals(Constants.getmStuListEntity().getStuId())) {
                                Constants.setmStuListEntity(entity);
                            }
                        }
                        mClass_tab.setText(Constants.getmStuListEntity().getClsName());
                        mTv_teachname.setText(Constants.getmStuListEntity().getStuName());
                        mHead_text.setText(Constants.getmStuListEntity().getClsName());
                        getDynamicFormService(Constants.getmStuListEntity().getClsId(), PullToRefreshBase.PullType.PullDown, 0);
                        break;
                    default:
                        break;
                }
            }
        });

    }


    private void initData() {
        // keyHeight is a third of this height. For example, a 1920 px screen gives 640 px, so only
        // a change of more than 640 px counts as a keyboard event.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;//阀值设置为屏幕高度的1/3
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mLv_dynamic.getRefreshableView().setSelector(R.drawable.listview_item_selector);
        mVolleyManager = VolleyManager.getInstance();
        mGson = new Gson();
        mBitmapUtils = new BitmapUtils(getContext());
        mFaceConversionUtil = FaceConversionUtil.getInstace();
        // Without a stored login, mUserId and mName stay empty strings, and mLogin, mActivity and
        // the emoji pages stay unset.
        if (Constants.getLogin() != null) {
            mUserId = Constants.getLogin().getData().getUserId();
            mName = Constants.getLogin().getData().getName();
            mLogin = Constants.getLogin();
            mActivity = (MainActivity) getActivity();
            // This call comes before initFaceData, which reads emojiLists from the same
            // FaceConversionUtil instance.
            FaceConversionUtil.getInstace().getFileText(getContext());
            initFaceData();
            // When MainActivity's dialog is dismissed, the fragment reloads page 1 for the stored
            // student's class and refreshes the class title, avatar and names. An empty head image
            // path shows the bundled app logo instead.
            mActivity.setOnDialogDismissListener(new MainActivity.OnDialogDismiss() {
                @Override
                public void onDismiss() {

                    getDynamicFormService(Constants.getmStuListEntity().getClsId(), PullToRefreshBase.PullType.PullDown, 0);
                    mClass_tab.setText(Constants.getmStuListEntity().getClsName());
                    final String headImgUrl = Constants.getLogin().getData().getHeadImgUrl();
                    if (TextUtils.isEmpty(headImgUrl)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.applogo);
                        mImageView_userhead.setImageBitmap(bitmap);
                    } else {

                        mBitmapUtils.display(mImageView_userhead, Constants.SERVER + Constants.getLogin().getData().getHeadImgUrl());
                    }
                    mTv_teachname.setText(Constants.getmStuListEntity().getStuName());
                    mHead_text.setText(Constants.getmStuListEntity().getClsName());
                }
            });


        }

    }

    /**
     * Builds the emoji pager from eight pages: an empty spacer, six GridViews of seven columns
     * taking emojis.get(0) to emojis.get(5), and another empty spacer. It adds one indicator dot
     * per page, with the two spacer dots hidden, and starts on page 1. There must be at least six
     * emoji lists.
     */
    private void initFaceData() {
        emojis = FaceConversionUtil.getInstace().emojiLists;

        pageViews = new ArrayList<View>();
        View nullView1 = new View(getContext());
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);
        // 左侧添加空页
        faceAdapters = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            final GridView view = new GridView(getContext());
            FaceAdapter adapter = new FaceAdapter(getContext(), emojis.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // current is the pager position minus one, so the tapped position is looked up
                    // in the adapter of the page on screen.
                    ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
                    // The delete icon removes a whole bracketed code when the cursor is at the end
                    // and the text ends in "]" and holds a "[". For "hi[ab]" with the cursor at 6 it
                    // deletes from the last "[" (index 2) to 6, leaving "hi". Otherwise it removes
                    // the one character before the cursor, and at position 0 it removes nothing.
                    if (emoji.getId() == R.drawable.face_del_icon) {
                        int selection = mEt_comment.getSelectionStart();
                        String text = mEt_comment.getText().toString();
                        if (selection > 0) {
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
                    // Every emoji with a non-empty character is appended at the end of the text as
                    // an image span built by addFace.
                    if (!TextUtils.isEmpty(emoji.getCharacter())) {
                        SpannableString spannableString = FaceConversionUtil.getInstace().addFace(getContext(), emoji.getId(),
                                emoji.getCharacter());
                        mEt_comment.append(spannableString);

                    }
                }
            });
            // Seven equal-width columns with 1 px spacing and a transparent selector, so a tap on
            // an emoji shows no highlight.
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        // 右侧添加空页
        View nullView2 = new View(getContext());
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);

        // Each dot is 8 by 8 px with 10 px margins on both sides. Dot 1, for the first real page,
        // starts highlighted.
        pointViews = new ArrayList<ImageView>();
        ImageView imageView;
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getContext());
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }
        mVp_face.setAdapter(new ViewPagerAdapter(pageViews));
        // The pager opens on the first real page rather than the left spacer. current is set to 0
        // to match.
        mVp_face.setCurrentItem(1);
        current = 0;
        mVp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Reaching a spacer bounces the pager back to its neighbouring real page. For
                // example, with eight pages, reaching page 7 moves to page 6 and highlights dot 6.
                // Because setCurrentItem fires onPageSelected again, current and the dots are then
                // set from the real page.
                current = position - 1;
                draw_Point(position);
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        mVp_face.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        mVp_face.setCurrentItem(position - 1);
                        pointViews.get(position - 1).setBackgroundResource(
                                R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    /**
     * Highlights the dot at index and clears every other dot from 1 upward. Dot 0 belongs to a
     * hidden spacer and is never changed. Index 0 highlights nothing.
     */
    public void draw_Point(int index) {

        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }

    }


    /**
     * Requests one 15-item page of posts for class id with type "0". A pull-down asks for page 1,
     * and a pull-up asks for the already raised pageNum. position matters only when isComment is
     * set, where it picks the row to scroll back to. A null reply body is ignored.
     */
    private void getDynamicFormService(final String id, final PullToRefreshBase.PullType pullType, final int position) {
        // The class shown is the one a pull-up pages and a new post goes to.
        mClassId = id;

        if (pullType != null && pullType == PullToRefreshBase.PullType.PullDown) {
            pageNum = 1;
        }

        HashMap map = new HashMap();
        map.put("classId", id);
        map.put("pageNum", pageNum + "");
        map.put("pageSize", "15");
        map.put("type", "0");
        mVolleyManager.getString(Constants.SERVER + Constants.QUERY_DYNAMIC, map, "Dynamic", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (pullType == PullToRefreshBase.PullType.PullUp) {
                    pageNum--;
                }
                mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(String response) {
                ClassDynamic classDynamicinfo = mGson.fromJson(response, ClassDynamic.class);
                if (classDynamicinfo != null) {
                    int code = classDynamicinfo.code;
                    switch (code) {
                        case 200:
                            // mPageCount is stored before the list is updated, so the next pull-up
                            // checks against the newest total.
                            mPageCount = classDynamicinfo.pageInfo.pageCount;
                            //设置适配器,解析数据
                            initDynamicData(classDynamicinfo, pullType);

                            if (isComment) {
                                ListView listView = mLv_dynamic.getRefreshableView();
                                // The header occupies row 0, so the commented post at position 3
                                // is selected as row 4.
                                listView.setSelection(position + 1);
                                isComment = false;
                            }

                            if (classDynamicinfo.data.size() > 0) {
                                mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                            } else {
                                if (pullType != null && pullType == PullToRefreshBase.PullType.PullDown) {
                                    mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                                } else {
                                    mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.Succeed);
                                }
                            }

                            break;
                        default:
                            // Another code is taken as a failure: a pull-up's page is given back
                            // and the loading ends as failed.
                            onFailure(null);
                            break;
                    }
                }

            }
        });
    }

    /**
     * Sets the empty-state note to the fixed no-posts text and shows or hides it as isshow says.
     */
    private void changeEmptyNoteTextShow(boolean isshow) {
        mLv_dynamic.getEmptydataProcessView().setLoadEmptyNoteText("没有相关动态");
        mLv_dynamic.getEmptydataProcessView().setNoteTextVisibility(isshow);
    }

    /**
     * Merges a loaded page into mDynamicList. The adapter reads the field on every call, so
     * replacing the reference and notifying is enough in the comment path. Outside that path, a
     * first page also creates and sets a new adapter. A pull-up appends only when a list already
     * exists.
     */
    private void initDynamicData(ClassDynamic classDynamicinfo, PullToRefreshBase.PullType pullType) {
        if (isComment) {
            if (pageNum == 1) {
                mDynamicList = classDynamicinfo.data;
            } else {
                // For a later page, existing posts whose id reappears in the new page are dropped
                // before the page is appended. For example, a list with ids a, b, c and a page
                // with c, d becomes a, b, c, d.
                ArrayList<ClassDynamic.DynamicDetail> moreData = classDynamicinfo.data;
                ArrayList<ClassDynamic.DynamicDetail> delData = new ArrayList<ClassDynamic.DynamicDetail>();
                for (ClassDynamic.DynamicDetail dynamicDetail : mDynamicList) {
                    for (ClassDynamic.DynamicDetail detail : moreData) {
                        if (detail.id.equals(dynamicDetail.id)) {
                            delData.add(dynamicDetail);
                        }
                    }
                }
                mDynamicList.removeAll(delData);
                mDynamicList.addAll(moreData);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            if (pullType != null && pullType == PullToRefreshBase.PullType.PullUp) {
                ArrayList<ClassDynamic.DynamicDetail> moreData = classDynamicinfo.data;
                if (mDynamicList != null) {
                    mDynamicList.addAll(moreData);
                }
            } else {
                mDynamicList = classDynamicinfo.data;
                mAdapter = new DynamicFmAdapter();
                mLv_dynamic.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获得班级tab
     */
    private ArrayList<Userinfo.DataEntity.ClassListEntity> getClassTabs(List<Userinfo.DataEntity.ClassListEntity> classListEntity, String[] clsId) {
        ArrayList<Userinfo.DataEntity.ClassListEntity> list = new ArrayList<Userinfo.DataEntity.ClassListEntity>();
        for (Userinfo.DataEntity.ClassListEntity classEntity : classListEntity) {
            for (String str : clsId) {
                if (classEntity.getId().equals(str)) {
                    list.add(classEntity);
                }
            }
        }
        return list;
    }

    /**
     * Loads page 1 for the stored student's class and fills the class title, avatar and names.
     * Nothing happens when no student entry is stored, and no load is sent when that entry has no
     * class id.
     */
    @Override
    protected void initPresenter() {
        mB = false;
        if (Constants.getmStuListEntity() != null) {
            if (Constants.getmStuListEntity().getClsId() != null) {
                getDynamicFormService(Constants.getmStuListEntity().getClsId(), PullToRefreshBase.PullType.PullDown, 0);
            }

            mClass_tab.setText(Constants.getmStuListEntity().getClsName());
            final String headImgUrl = Constants.getLogin().getData().getHeadImgUrl();
            if (TextUtils.isEmpty(headImgUrl)) {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.applogo);
                mImageView_userhead.setImageBitmap(bitmap);
            } else {
                // The regex matches one backslash, so a stored path such as "img\a.png" becomes
                // "img/a.png" before it is joined to SERVER.
                String img = Constants.getLogin().getData().getHeadImgUrl().replaceAll("\\\\", "/");
                mBitmapUtils.display(mImageView_userhead, Constants.SERVER + img);
            }
            mTv_teachname.setText(Constants.getmStuListEntity().getStuName());
            mHead_text.setText(Constants.getmStuListEntity().getClsName());



        }

    }

    @Override
    public void onClick(View v) {
        // The avatar opens the user's own posts with query type "1". The title action opens Notice
        // for the class shown. The face button toggles the keyboard and emoji panel. The picker
        // lists mClassTab. The add button opens the publish screen with type "0" and request code
        // 0.
        switch (v.getId()) {
            case R.id.imageView_userhead:

                jumpActivity("1", mUserId, mLogin.getData().getHeadImgUrl(), mLogin.getData().getName(), Constants.getmStuListEntity().getClsName(), mClassTab);

                break;
            case R.id.head_back_action:
                Intent notice = new Intent(getContext(), Notice.class);
                notice.putExtra("classIds", mClassId);
                startActivity(notice);
                break;
            case R.id.btn_send:
                // Send stays disabled until the request answers, and is enabled again on failure,
                // on any reply code or when there is nothing to send, so repeated taps do not post
                // the same text twice.
                mBtn_send.setEnabled(false);
                commitComment(index);


                break;
            case R.id.btn_face:

                // The panel toggle is posted 70 ms after showInput, so the keyboard toggle runs
                // first.
                if (isShow) {
                    hander.sendEmptyMessageDelayed(1, 70);
                    showInput();
                }
                break;
            case R.id.mClass_sel_item:
                // With no classes to offer, a tap on the class selector does nothing.
                if (mClassTab == null || mClassTab.size() == 0) {

                } else {
                    mClassWindow = new PullDownWindow(mClass_sel_item, mClassTab, getContext());
                    mClassWindow.setItemClickListener(this);
                    mClassWindow.show();
                }

                break;
            case R.id.fl_add_dynamicFm:
                Intent intent = new Intent(getContext(), PublishDynamicFmActivity.class);
                intent.putExtra("classId", mClassId);
                intent.putExtra("mUserId", mUserId);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 0);
                break;


        }

    }

    /**
     * Focuses the comment field and toggles the soft keyboard. toggleSoftInput flips the
     * keyboard's current state, so it hides a keyboard that is already shown.
     */
    private void showInput() {
        mEt_comment.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换键盘显示与否状态
    }

    /**
     * Opens MyDynamicActivity for one user's posts. Call sites pass query type "1" for the current
     * user, with the class list, and "0" for anyone else, without it. The class list is added only
     * when non-null, and the result comes back through onActivityResult.
     */
    private void jumpActivity(String query_type, String user_id, String imghead, String name, String class_data, List<Userinfo.DataEntity.ClassListEntity> classList) {
        Intent intent = new Intent(getContext(), MyDynamicActivity.class);
        intent.putExtra("query_type", query_type);
        intent.putExtra("user_id", user_id);
        intent.putExtra("imghead", imghead);
        intent.putExtra("name", name);
        intent.putExtra("class_data", class_data);
        if (classList != null) {
            intent.putExtra("class_list", (Serializable) classList);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * 点击弹出窗口，item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mClassTab in the order the PullDownWindow was built from. The chosen
        // class's page 1 is loaded before the window is dismissed.
        String name = mClassTab.get(position).getName();
        mClass_tab.setText(name);
        String classId = mClassTab.get(position).getId();
        getDynamicFormService(classId, PullToRefreshBase.PullType.PullDown, 0);
        mClassId = classId;
        mClassWindow.dismiss();


    }


    /**
     * On the UI thread, invokes the list's non-public trackMotionScroll through reflection,
     * passing -y as both the total and the incremental delta. Nothing happens when listView is
     * null.
     */
    public void scrollVertical(final ListView listView, Activity activity, final int y) {
        if (listView != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    invokeMethod(listView, "trackMotionScroll", new Object[] { -y, -y }, new Class[] { int.class, int.class });
                }
            });
        }

    }

    /**
     * getDeclaredMethod only sees methods declared on one class, so the search climbs from the
     * runtime class through its superclasses, stopping before Object. The first match is made
     * accessible and invoked. The result is null when object is null, when no match is found, or
     * when the call throws, and the error is printed.
     */
    public Object invokeMethod(Object object, String methodName, Object[] parameters, Class[] parameterTypes) {
        Object result = null;
        if (object != null) {
            Class clazz = object.getClass();
            Method method = null;
            while (clazz != Object.class) {
                try {
                    method = clazz.getDeclaredMethod(methodName, parameterTypes);
                    break;
                } catch (NoSuchMethodException | SecurityException e) {
                    // 在父类中根据方法名查找方法
                    clazz = clazz.getSuperclass();
                }
            }

            if (method != null) {
                method.setAccessible(true);
                try {
                    result = method.invoke(object, parameters);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads the row's button_line screen position now, before the keyboard moves anything. It then
     * registers a callback that scrolls by y minus the keyboard height minus 40 dp. For example,
     * with y 1500 px, an 800 px keyboard and density 3, it scrolls by 1500 - 800 - 120 = 580 px.
     * The callback clears isComment1, so later layout changes do not scroll again.
     */
    private void calculateScrooll(TextView button_line) {
        int[] location = new int[2];
        button_line.getLocationOnScreen(location);
        int x = location[0];
        final int y = location[1];
        setOnLayoutChangeAfterListener(new OnLayoutChangeAfterListener() {
            @Override
            public void OnChangeAfter(int keyboard) {
                int distent = y - keyboard - (int) (mDensity * 40);
                scrollVertical(mLv_dynamic.getRefreshableView(), getActivity(), distent);
                isComment1 = false;
            }
        });

    }

    private void setOnLayoutChangeAfterListener(OnLayoutChangeAfterListener onLayoutChangeAfterListener) {
        mListener = onLayoutChangeAfterListener;
    }

    /**
     * Binds one post per row from mDynamicList. Item ids are simply positions.
     */
    class DynamicFmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDynamicList.size();
        }

        @Override
        public ClassDynamic.DynamicDetail getItem(int position) {
            return mDynamicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so every visibility, height, listener and child list below is set for
         * both cases. No state from the post previously shown in the row is left behind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_listview_dynamic, null);
                holder.imageView_userhead = (ImageView) convertView.findViewById(R.id.imageView_userhead);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                holder.view_line = convertView.findViewById(R.id.view_line);
                holder.iv_agree = (ImageView) convertView.findViewById(R.id.iv_agree);
                holder.iv_send_message = (RelativeLayout) convertView.findViewById(R.id.iv_send_message);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.button_line = (TextView) convertView.findViewById(R.id.button_line);
                holder.tv_massage = (TextView) convertView.findViewById(R.id.tv_massage);
                holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
                holder.agree_list = (LinearLayout) convertView.findViewById(R.id.agree_list);
                holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
                holder.conmment = (LinearLayout) convertView.findViewById(R.id.conmment);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.rl_agree = (RelativeLayout) convertView.findViewById(R.id.rl_agree);
                holder.rl_del = (RelativeLayout) convertView.findViewById(R.id.rl_del);
                holder.gridView1 = (ShowGridView) convertView.findViewById(R.id.gridView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ClassDynamic.DynamicDetail item = getItem(position);

            if (item != null) {
                //填充
                if (TextUtils.isEmpty(item.headImgUrl)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.applogo);
                    holder.imageView_userhead.setImageBitmap(bitmap);
                } else {
                    mBitmapUtils.display(holder.imageView_userhead, Constants.SERVER + item.headImgUrl);
                }
                // Tapping your own avatar opens your posts with the class list. Tapping another
                // user's avatar opens theirs with query type "0" and no list.
                holder.imageView_userhead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUserId.equals(item.userId)) {
                            jumpActivity("1", item.userId, item.headImgUrl, item.userName, item.className, mClassTab);
                        } else {
                            jumpActivity("0", item.userId, item.headImgUrl, item.userName, item.className, null);
                        }

                    }
                });
                holder.tv_name.setText(item.userName);
                holder.tv_class.setText(item.className);
                holder.tv_date.setText(item.createTime);
                // A post without text shrinks the text view to 12 dp instead of wrapping its
                // content.
                if (TextUtils.isEmpty(item.content)) {
                    LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) holder.tv_massage.getLayoutParams();
                    rl_del.height = (int) (12 * mDensity);
                    holder.tv_massage.setLayoutParams(rl_del);
                } else {
                    LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) holder.tv_massage.getLayoutParams();
                    rl_del.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.tv_massage.setLayoutParams(rl_del);
                }
                SpannableString spannableString = mFaceConversionUtil.getExpressionString(getContext(), item.content, 22);
                holder.tv_massage.setText(spannableString);

                // Without images the grid is hidden and the delete row is 28 dp tall. With images
                // the grid is shown and the row is 40 dp tall.
                if (item.imgList.size() == 0) {

                    holder.gridView1.setVisibility(View.GONE);
                    LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) holder.rl_del.getLayoutParams();
                    rl_del.height = (int) (28 * mDensity);
                    holder.rl_del.setLayoutParams(rl_del);
                } else {
                    holder.gridView1.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams rl_del = (LinearLayout.LayoutParams) holder.rl_del.getLayoutParams();
                    rl_del.height = (int) (40 * mDensity);
                    holder.rl_del.setLayoutParams(rl_del);
                }

                // A single image gets one column. Here isVideo == 0 marks a video: it gets
                // item_grid_one_video, whose adapter shows smallImgPath as a thumbnail and opens
                // VideoPlayActivity on tap.
                if (item.imgList.size() == 1) {
                    ClassDynamic.ImageBean imageBean = item.imgList.get(0);
                    holder.gridView1.setNumColumns(1);
                    if (imageBean.isVideo == 0) {
                        holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_grid_one_video));
                    } else {
                        holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_grid_one));
                    }

                } else if (item.imgList.size() == 2 || item.imgList.size() == 4 || item.imgList.size() == 8) {//2、4、8张图片显示为2列
                    holder.gridView1.setNumColumns(2);
                    holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_gridview_twoimg));
                } else if (item.imgList.size() == 3 || item.imgList.size() == 6 || item.imgList.size() == 9 || item.imgList.size() == 5 || item.imgList.size() == 7) {//3、5、6、7、9张图片显示为3列
                    holder.gridView1.setNumColumns(3);
                    holder.gridView1.setAdapter(new ImageAdapter(item.imgList, R.layout.item_gridview));
                }
                // Likers are listed as separate green TextViews, each tagged with its userId.
                // Every name after the first is prefixed with a comma, so "A" and "B" show as "A"
                // and ",B".
                ArrayList<ClassDynamic.AgreePerson> agreelist = item.agreeList;
                holder.agree_list.removeAllViews();
                for (ClassDynamic.AgreePerson agreePerson : agreelist) {
                    if (holder.agree_list.getChildCount() == 0) {
                        TextView view = new TextView(getContext());
                        view.setTextColor(Color.rgb(0, 204, 102));
                        view.setText(agreePerson.name);
                        view.setTag(agreePerson.userId);
                        holder.agree_list.addView(view);
                    } else {
                        TextView view = new TextView(getContext());
                        view.setTextColor(Color.rgb(0, 204, 102));
                        view.setText("," + agreePerson.name);
                        view.setTag(agreePerson.userId);
                        holder.agree_list.addView(view);
                    }
                }
                // The current user counts as having liked when any liker's displayed text contains
                // mName as a substring, so ",Li" counts for the name "Li".
                boolean hasAgree = false;
                int childCount = holder.agree_list.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    TextView childAt = (TextView) holder.agree_list.getChildAt(i);
                    String tag = (String) childAt.getTag();
                    if (childAt.getText().toString().contains(mName)) {
                        hasAgree = true;
                    }
                }


                // Only the post's author sees the delete action. INVISIBLE rather than GONE keeps
                // the row's layout the same for everyone.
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
                //7.进行点赞
                if (!hasAgree) {
                    holder.iv_agree.setBackgroundResource(R.drawable.dz_n);
                } else {
                    holder.iv_agree.setBackgroundResource(R.drawable.dz_c);
                }
                // The like state lives in the button's tag. A tap sends a like or an unlike from
                // it, and each request's success handler writes the new state back, so the next
                // tap flips it.
                holder.iv_agree.setTag(hasAgree);

                holder.iv_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(Boolean) holder.iv_agree.getTag()) {
                            clickAgree(item.id, mUserId, holder.agree_list, mLogin.getData().getName(), holder.iv_agree, holder.rl_agree, holder.view_line);
                        } else {
                            cancelAgree(item.id, mUserId, holder.agree_list, mLogin.getData().getName(), holder.iv_agree, holder.rl_agree, holder.view_line);
                        }


                    }
                });

                //8.进行点评论
                final ArrayList<CommentSingleBean> commentList = item.commentList;
                // The divider is shown only when the post has both likes and comments. The two
                // size checks set it, and the combined check below clears it when either list is
                // empty.
                holder.conmment.removeAllViews();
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
                //有comment
                for (CommentSingleBean commentBean : commentList) {
                    // Each comment gets its own inflated row. A plain comment (msgType 0) shows
                    // "name:", and a reply shows the commenter, the reply word and the replied-to
                    // user.
                    View view = View.inflate(getContext(), R.layout.comment, null);
                    TextView tv_person = (TextView) view.findViewById(R.id.tv_person);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                    SpannableString spannable = mFaceConversionUtil.getExpressionString(getContext(), commentBean.content, 16);
                    if (commentBean.msgType == 0) {
                        tv_person.setText(commentBean.commentUserName + ":");
                        tv_content.setText(spannable);
                    } else {
                        if ((Constants.getLogin().getData().getUserId()).equals(commentBean.commentUserId)) {
                            tv_person.setText(commentBean.commentUserName + "回复" + commentBean.byUserName + ":");
                        } else {
                            tv_person.setText(commentBean.commentUserName + "回复" + commentBean.byUserName + ":");
                        }
                        tv_content.setText(spannable);
                    }
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both checks block a reply to a comment the current user wrote. Any
                            // other comment starts a reply: the keyboard opens, the row is
                            // scrolled into view and the commenter becomes the target, with
                            // msgType "1".
                            if (commentBean.msgType == 0 && (Constants.getLogin().getData().getUserId()).equals(commentBean.commentUserId)) {
                                Toast.makeText(getContext(), "自己不能回复自己", Toast.LENGTH_SHORT).show();

                            } else if ((Constants.getLogin().getData().getUserId()).equals(commentBean.commentUserId)) {
                                Toast.makeText(getContext(), "自己不能回复自己", Toast.LENGTH_SHORT).show();
                            } else {
                                isShow = true;
                                isComment1 = true;
                                mEt_comment.requestFocus();
                                calculateScrooll(holder.button_line);
                                InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//切换键盘显示与否状态
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                                if (commentBean.msgType == 0) {
                                    mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                                    setCommentBaseMessage(mUserId, commentBean.commentUserId, item.id, "0", "1", position);
                                } else {
                                    mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");


                                    setCommentBaseMessage(mUserId, commentBean.commentUserId, item.id, "0", "1", position);
                                }
                            }
                        }


                    });
                    holder.conmment.addView(view);
                }

                //9.进行评论
                holder.iv_send_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Comments on the post itself: the target is the post's author, msgType is
                        // "0" and the hint is cleared.
                        isComment1 = true;
                        isShow = true;
                        mEt_comment.requestFocus();
                        calculateScrooll(holder.button_line);
                        InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        mEt_comment.setHint("");
                        setCommentBaseMessage(mUserId, item.userId, item.id, "0", "0", position);
                    }
                });


            }
            return convertView;
        }

    }


    /**
     * Sends a like for post dyId. On code 200 the like list is rebuilt from the server's returned
     * likers, the like row and divider are shown, and the icon and tag switch to liked. Failures
     * and other codes leave the row unchanged.
     */
    private void clickAgree(String dyId, String UserId, final LinearLayout ll_agree, final String name, final ImageView iv_agree, final RelativeLayout rl_agree, final View view_line) {
        HashMap map = new HashMap();
        map.put("dyNamicId", dyId);
        map.put("userId", UserId);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_AGREE, map, "add_agree", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
            }

            @Override
            public void onSucceed(String response) {
                DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    int code = deleteDynamic.code;
                    switch (code) {
                        case 200:
                            ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                            if (data != null) {
                                ll_agree.removeAllViews();
                                for (DeleteDynamic.AgreePerson agreePerson : data) {
                                    if (ll_agree.getChildCount() == 0) {
                                        TextView view = new TextView(getContext());
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText(agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    } else {
                                        TextView view = new TextView(getContext());
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText("," + agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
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
        });

    }

    /**
     * Removes the user's like through a POST. On code 200 the like list is rebuilt from the
     * returned likers, the like row and divider are hidden if no likers remain, and the icon and
     * tag switch to not liked.
     */
    private void cancelAgree(String dyId, String UserId, final LinearLayout ll_agree, final String name, final ImageView iv_agree, final RelativeLayout rl_agree, final View view_line) {
        HashMap map = new HashMap();
        map.put("dyNamicId", dyId);
        map.put("userId", UserId);
        mVolleyManager.postString(Constants.SERVER + Constants.CANCEL_TEACH_AGREE, map, "cancle_agree", new NetResult<String>() {
            @Override
            public void onSucceed(String result) {
                DeleteDynamic deleteDynamic = mGson.fromJson(result, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    int code = deleteDynamic.code;
                    switch (code) {
                        case 200:
                            ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                            if (data != null) {
                                ll_agree.removeAllViews();
                                for (DeleteDynamic.AgreePerson agreePerson : data) {
                                    if (ll_agree.getChildCount() == 0) {
                                        TextView view = new TextView(getContext());
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText(agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    } else {
                                        TextView view = new TextView(getContext());
                                        view.setTextColor(Color.rgb(0, 204, 102));
                                        view.setText("," + agreePerson.name);
                                        view.setTag(agreePerson.userId);
                                        ll_agree.addView(view);
                                    }
                                }
                            }
                            if (data == null || data.size() == 0) {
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

            @Override
            public void onFailure(VolleyError error) {

            }
        });


    }

    /**
     * Views of one post row, cached in the row's tag by DynamicFmAdapter.
     */
    public static class ViewHolder {
        public ShowGridView gridView1;
        public ImageView imageView_userhead;
        public TextView tv_name;
        public TextView tv_class;
        public TextView tv_date;
        public LinearLayout conmment;
        public TextView tv_massage;
        public LinearLayout agree_list;
        public View view_line;
        public ImageView iv_agree;
        public RelativeLayout iv_send_message;
        public TextView button_line;
        public LinearLayout ll_comment;
        public LinearLayout ll_content;
        public TextView tv_del;
        public RelativeLayout rl_agree;
        public RelativeLayout rl_del;
    }

    /**
     * Stores who is commenting, who is answered, on which post, with which type and message type,
     * and at which list position. commitComment sends these values with the next text.
     */
    private void setCommentBaseMessage(String comment_user_id, String by_user_id, String dynamic_id, String type, String msgType, int index) {
        this.comment_user_id = comment_user_id;
        this.by_user_id = by_user_id;
        this.dynamic_id = dynamic_id;
        this.type = type;
        this.msgType = msgType;
        this.index = index;
    }

    private String comment_user_id;
    private String by_user_id;
    private String dynamic_id;
    private String msgType;
    private String type;


    /**
     * Sends the comment field's text to the stored target. Blank text only re-enables the send
     * button. On code 200 the feed reloads page 1 of the stored student's class and scrolls back
     * to index. The keyboard, comment bar and emoji panel are closed, the radio group returns and
     * the field is cleared.
     */
    private void commitComment(final int index) {
        HashMap map = new HashMap();
        String content = mEt_comment.getText().toString();
        // The trim check already covers empty text, so whitespace-only input is treated as nothing
        // to send.
        if (content.trim().length() == 0 || TextUtils.isEmpty(content)) {
            mBtn_send.setEnabled(true);
        } else {
            try {
                // The text is percent-encoded as UTF-8. For example, a space becomes "+" and "你"
                // becomes "%E4%BD%A0".
                content = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            map.put("comment_user_id", comment_user_id);//评论人用户id（回复）
            map.put("by_user_id", by_user_id);//被评论用户id
            map.put("dynamic_id", dynamic_id);//动态id
            map.put("type", type);//动态类型
            map.put("msgType", msgType);//消息类型
            map.put("content", content);//评论内容
            mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_COMMENT, map, "add_comment", new NetResult<String>() {
                @Override
                public void onFailure(VolleyError error) {
                    mBtn_send.setEnabled(true);
                }

                @Override
                public void onSucceed(String response) {
                    CommentBean commentBean = mGson.fromJson(response, CommentBean.class);
                    if (commentBean != null) {
                        int code = commentBean.code;
                        switch (code) {
                            case 200:
                                Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                                // isComment is set before the reload, so initDynamicData takes the
                                // comment path and the list scrolls back to the commented row.
                                isComment = true;
                                getDynamicFormService(Constants.getmStuListEntity().getClsId(), PullToRefreshBase.PullType.PullDown, index);
                                mBtn_send.setEnabled(true);
                                if (isOpenKeyBoard) {
                                    InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换键盘显示与否状态
                                }
                                if (mLl_comment.getVisibility() == View.VISIBLE) {
                                    mLl_comment.setVisibility(View.GONE);
                                }
                                if (mLl_facechoose.getVisibility() == View.VISIBLE) {
                                    mLl_facechoose.setVisibility(View.GONE);
                                }
                                if (mActivity.mRadioGroup.getVisibility() == View.GONE) {
                                    mActivity.mRadioGroup.setVisibility(View.VISIBLE);
                                }

                                mEt_comment.setText("");

                                break;
                            default:
                                mBtn_send.setEnabled(true);
                                break;
                        }
                    }

                }
            });

        }


    }

    /**
     * Reloads the current pageNum of classId and replaces mDynamicList with it, without touching
     * the page number, adapter or list state. It relies on mAdapter already being set.
     */
    private void RefreshFormService(final String classId) {
        HashMap map = new HashMap();
        map.put("classId", classId);
        map.put("pageNum", pageNum + "");
        map.put("pageSize", "15");
        map.put("type", "0");
        mVolleyManager.getString(Constants.SERVER + Constants.QUERY_DYNAMIC, map, "Dynamic", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                mLv_dynamic.setProcessState(PullToProcessStateListView.ProcessState.TimeOut);
            }

            @Override
            public void onSucceed(String response) {
                ClassDynamic classDynamicinfo = mGson.fromJson(response, ClassDynamic.class);
                if (classDynamicinfo != null) {
                    int code = classDynamicinfo.code;
                    switch (code) {
                        case 200:

                            mDynamicList = classDynamicinfo.data;
                            mAdapter.notifyDataSetChanged();

                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }


    //图片适配器
    public class ImageAdapter extends BaseAdapter {
        /**
         * Images of one post. LayoutId picks the cell layout, which defaults to item_gridview.
         */
        private ArrayList<ClassDynamic.ImageBean> mImgList;
        private int LayoutId = R.layout.item_gridview;

        public ImageAdapter(ArrayList<ClassDynamic.ImageBean> imgList) {
            mImgList = imgList;

        }

        public ImageAdapter(ArrayList<ClassDynamic.ImageBean> imgList, int LayoutId) {
            mImgList = imgList;
            this.LayoutId = LayoutId;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1;

            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = View.inflate(getContext(), LayoutId, null);
                viewHolder1.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }

            ClassDynamic.ImageBean item = getItem(position);

            // Server paths may use backslashes. They are turned into forward slashes before being
            // joined to SERVER.
            final String str = item.imgPath.replaceAll("\\\\", "/");
            // In the one-video layout, the thumbnail comes from smallImgPath only when it is
            // non-empty. A tap plays the full path in VideoPlayActivity.
            if (LayoutId == R.layout.item_grid_one_video) {
                if (item.isVideo == 0) {
                    if (!TextUtils.isEmpty(item.smallImgPath)) {
                        final String img = item.smallImgPath.replaceAll("\\\\", "/");
                        mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + img);
                    }

                }
                viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("videopath", Constants.SERVER + str);
                        startActivity(intent);

                    }
                });

            } else {
                mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + str, new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom from) {
                        // An image narrower than 166 dp is shown in a 166 dp square. At density 2
                        // that is 332 by 332 px. This cast needs the image view to sit in a
                        // RelativeLayout in every image cell layout.
                        if (bitmap.getWidth() < 166.0f * mDensity) {
                            RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            image.width = (int) (166.0f * mDensity);
                            image.height = (int) (166.0f * mDensity);
                            imageView.setLayoutParams(image);

                            imageView.setImageBitmap(bitmap);

                        } else {
                            imageView.setImageBitmap(bitmap);
                        }

                    }

                    @Override
                    public void onLoadFailed(ImageView arg0, String arg1,
                                             Drawable arg2) {
                    }
                });
                // The gallery gets every image path of the post, unprefixed and unconverted, and
                // opens at the tapped cell's position.
                final ArrayList<String> im = new ArrayList<String>();
                Iterator<ClassDynamic.ImageBean> it;
                for (it = mImgList.iterator(); it.hasNext(); ) {
                    ClassDynamic.ImageBean bean = it.next();
                    im.add(bean.imgPath);
                }
                viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageGalleryActivity.launch(getContext(), position, im);
                    }
                });
            }


            return convertView;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on mLl_recommend on each resume, so keyboard detection follows
        // this view's size changes.
        mLl_recommend.addOnLayoutChangeListener(this);
    }

    /**
     * Zero bottoms are skipped. A bottom edge that rises by more than keyHeight counts as the
     * keyboard opening, and one that falls by more counts as it closing. For example, with
     * keyHeight 640, a bottom of 1800 becoming 1000 is a rise of 800, so it counts as open with
     * keyboard = 800.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //old是改变前的左上右下坐标点值，没有old的是改变后的坐标点值

        //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if( oldBottom != 0 && bottom!=0 &&(oldBottom - bottom > keyHeight )){
            mActivity.mRadioGroup.setVisibility(View.GONE);
            keyboard = oldBottom - bottom;
            // Only a row comment or reply scrolls the list. The face button and the send flow
            // leave isComment1 false.
            if(isComment1) {
                if (mListener!=null){
                    mListener.OnChangeAfter(keyboard);
                }
            }

            isOpenKeyBoard = true;
            mLl_comment.setVisibility(View.VISIBLE);
            // If the emoji panel was open when the keyboard appeared, the panel closes and isShow
            // is reset, so the face button works again.
            if (mLl_facechoose.getVisibility() == View.VISIBLE){
                mLl_facechoose.setVisibility(View.GONE);
                isShow = true;
                mActivity.mRadioGroup.setVisibility(View.VISIBLE);
            }
        } else if (oldBottom != 0 && bottom!=0 &&(bottom - oldBottom > keyHeight )){

            // When the keyboard closes while the emoji panel is showing, the comment bar stays up.
            // It hides only when the panel is hidden too.
            if(mLl_facechoose.getVisibility() == View.GONE ){
                isOpenKeyBoard = false;

                mLl_comment.setVisibility(View.GONE);
                mActivity.mRadioGroup.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Cached views of one image cell. Only iv_iamge is filled in by ImageAdapter.
     */
    public class ViewHolder1 {
        public ImageView iv_iamge;
        public ImageButton video_play_btn;
        public ProgressBar progressbar;
    }

    /**
     * Dispatches on resultCode, not on the request code. A code of 0 with data reloads the class
     * id returned under "class" and, if that class is in mClassTab, also sets the title and
     * mClassId. A code of 0 without data does nothing. Every other code reloads the stored
     * student's class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                if (data != null) {
                    String clasId = data.getStringExtra("class");
                    getDynamicFormService(clasId, PullToRefreshBase.PullType.PullDown, 0);
                    for (Userinfo.DataEntity.ClassListEntity classListEntity : mClassTab) {
                        if (clasId.equals(classListEntity.getId())) {
                            mClass_tab.setText(classListEntity.getName());
                            mClassId = clasId;

                        }
                    }

                }
                break;
            default:
                getDynamicFormService(Constants.getmStuListEntity().getClsId(), PullToRefreshBase.PullType.PullDown, 0);
                break;
        }
    }

    /**
     *   按所有子项的总高度设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        // Sets the list's height to the measured height of every row plus a divider between each
        // pair of rows. For example, three rows of 100 px with 2 px dividers give 300 + 4 = 304
        // px. measure(0, 0) measures each row without size limits.
        if (listView == null)
            return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    /**
     * Asks for confirmation before deleting. Confirming calls deleteDynamic with the post id and
     * list position, and declining does nothing.
     */
    private void showDelDialog(final String id, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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

    /**
     * Deletes post id on the server. On code 200 it removes the entry at the given list position
     * and refreshes the adapter. Failures and other codes leave the list as it is.
     */
    private void deleteDynamic(String id, final int position) {
        HashMap map = new HashMap();
        map.put("dynamicId", id);
        mVolleyManager.getString(Constants.SERVER + Constants.DELETE_DYNAMIC, map, "delete_dynamic", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {

            }

            @Override
            public void onSucceed(String response) {
                DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    int code = deleteDynamic.code;
                    switch (code) {
                        case 200:
                            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            // position is the adapter position captured when the row was bound.
                            // The list must not have shifted since then for the right entry to be
                            // removed.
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


}
