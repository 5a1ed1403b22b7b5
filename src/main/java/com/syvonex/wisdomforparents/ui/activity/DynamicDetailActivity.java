/*
 * Shows one dynamic post that is fetched by id from the server. The screen fills in the author's
 * head image, name, class and date, the text with face images, an image or video grid, the agree
 * list and the comments. The current user can agree, cancel an agree, comment, reply to others
 * and, when dynamic_type is "0", delete the post. onCreate binds views, reads the login user and
 * intent extras, builds the paged face picker, then requests the detail; the success callback
 * fills the views and wires the click listeners. The comment target fields are set by
 * setCommentBaseMessage when the send icon or a comment is tapped, and commitComment reads them
 * later, so until one of those taps they are still null when sent. A root layout-change listener
 * shows or hides the comment bar when the window bottom moves by more than a third of the screen
 * height.
 */
package com.syvonex.wisdomforparents.ui.activity;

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
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syvonex.wisdomforparents.model.bean.DeleteDynamic;
import com.syvonex.wisdomforparents.model.bean.DynamicDetail;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    private ImageView mImageView_userhead;
    private TextView mTv_name;
    private TextView mTv_class;
    private TextView mTv_date;
    private TextView mTv_massage;
    private RelativeLayout mRl_agree;
    private TextView mTv_del;
    private View mView_line;
    private GridView mGridView1;
    private ImageView mIv_send_message;
    private ImageView mBtn_face;
    private EditText mEt_comment;
    private ImageView mIv_agree;
    private LinearLayout mAgree_list;
    private LinearLayout mConmment;
    private Button mBtn_send;
    private VolleyManager mVolleyManager;
    private BitmapUtils mBitmapUtils;
    private FaceConversionUtil mFaceConversionUtil;
    private String mDynamic_id;
    private Gson mGson;
    /**
     * Id of the logged-in user; it holds the same value as teacherId and is sent as the commenter
     * when replying to a comment.
     */
    private String mUserId = "";
    private RelativeLayout mHead_back_action;
    private RelativeLayout mLl_facechoose;
    /**
     * Index into faceAdapters of the face page on screen. It equals the ViewPager position minus
     * one, because position 0 is a blank spacer page.
     */
    private int current = 0;
    private List<FaceAdapter> faceAdapters;
    private ArrayList<View> pageViews;
    private List<List<ChatEmoji>> emojis;
    private ArrayList<ImageView> pointViews;
    private ViewPager mVp_face;
    private LinearLayout layout_point;
    /**
     * Reply target fields. setCommentBaseMessage fills them, and commitComment sends them as
     * request parameters.
     */
    private String comment_user_id;
    private String by_user_id;
    private String dynamic_id;
    private String type;
    private String mDynamic_type;
    /**
     * Whether the current user has agreed the post. It is set from the loaded detail and flipped
     * only by a code-200 reply to clickAgree or cancelAgree, and the agree icon's click uses it to
     * pick which request to send.
     */
    private boolean mFinalHasAgree;
    private LinearLayout mLl_comment;
    /**
     * Login user id. It is compared against agree-list tags and sent as the agreeing user and as
     * the commenter on a new comment.
     */
    private String teacherId;
    /**
     * Display density, used by ImageAdapter to turn 166 dp into pixels.
     */
    private float mDensity;
    private LinearLayout mLl_comment1;
    private LinearLayout mLl_root;
    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值
    private String msgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initFaceData adds dots to layout_point and
        // sets the adapter on mVp_face, which are both found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mImageView_userhead = (ImageView) findViewById(R.id.imageView_userhead);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mTv_class = (TextView) findViewById(R.id.tv_class);
        mTv_date = (TextView) findViewById(R.id.tv_date);
        mTv_massage = (TextView) findViewById(R.id.tv_massage);
        mHead_back_action = (RelativeLayout) findViewById(R.id.head_back_action);
        mRl_agree = (RelativeLayout) findViewById(R.id.rl_agree);
        mTv_del = (TextView) findViewById(R.id.tv_del);
        mView_line = findViewById(R.id.view_line);
        mIv_send_message = (ImageView) findViewById(R.id.iv_send_message);
        mIv_agree = (ImageView) findViewById(R.id.iv_agree);
        mGridView1 = (GridView) findViewById(R.id.gridView1);
        mConmment = (LinearLayout) findViewById(R.id.conmment);
        mLl_comment1 = (LinearLayout) findViewById(R.id.ll_comment1);
        mLl_comment = (LinearLayout) findViewById(R.id.ll_comment);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mBtn_face = (ImageView) findViewById(R.id.btn_face);
        mBtn_send = (Button) findViewById(R.id.btn_send);
        mAgree_list = (LinearLayout) findViewById(R.id.agree_list);
        mLl_root = (LinearLayout) findViewById(R.id.ll_root);
        mLl_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        mVp_face = (ViewPager) findViewById(R.id.vp_contains);
    }

    private void initData() {
        // Both this and mUserId read the stored login, so the screen expects a login to have been
        // kept in Constants before it opens.
        teacherId = Constants.getLogin().getData().getUserId();
        mDensity = getResources().getDisplayMetrics().density;
        mUserId = Constants.getLogin().getData().getUserId();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // The soft-keyboard threshold is a third of the screen height, e.g. a 1920-pixel-high
        // screen gives keyHeight 640. onLayoutChange compares bottom shifts against it.
        keyHeight = screenHeight / 3;
        mVolleyManager = VolleyManager.getInstance();
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(this);
        }
        mFaceConversionUtil = FaceConversionUtil.getInstace();// 表情解析工具类
        if (mGson == null) {
            mGson = new Gson();
        }
        // Both extras come from the caller. A missing dynamic_id sends a null dynamicId, and any
        // dynamic_type other than "0" keeps the delete button invisible.
        mDynamic_id = getIntent().getStringExtra("dynamic_id");// 动态id
        mDynamic_type = getIntent().getStringExtra("dynamic_type");// 动态类型
        // The face pager is built first, and then the detail request is sent; its reply arrives
        // later on the callback.
        initFaceData();
        initDataFromService();
    }

    /**
     * 初始化表情数据
     */
    private void initFaceData() {
        // Each inner list is one page of faces and becomes one GridView page below.
        emojis = FaceConversionUtil.getInstace().emojiLists;
        // Pages are laid out as a blank spacer, one grid per emoji page, then another spacer, so
        // pageViews.size() is emojis.size() + 2. For example, 3 face pages give 5 pages.
        pageViews = new ArrayList<View>();
        // 左侧添加空页
        View nullView1 = new View(this);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);
        faceAdapters = new ArrayList<FaceAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(this);
            FaceAdapter faceAdapter = new FaceAdapter(this, emojis.get(i));
            view.setAdapter(faceAdapter);
            faceAdapters.add(faceAdapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The tapped face is looked up through current rather than through the grid
                    // the listener is attached to, so this depends on onPageSelected keeping
                    // current in step with the visible page.
                    ChatEmoji emoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
                    // The delete icon removes text just before the cursor instead of inserting a
                    // face.
                    if (emoji.getId() == R.drawable.face_del_icon) {
                        int selection = mEt_comment.getSelectionStart();
                        String text = mEt_comment.getText().toString();
                        // With the cursor at the start there is nothing before it to delete, so
                        // the text is left unchanged.
                        if (selection > 0) {
                            // The whole tail from the character before the cursor is compared, so
                            // this matches only when the cursor sits right after a ']' that is the
                            // last character of the text. Everything from the last '[' up to the
                            // cursor is then removed as one face tag, e.g. "hi[smile]" becomes
                            // "hi". A ']' with no '[' before it is removed alone, as below.
                            String tail = text.substring(selection - 1);
                            if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
                                int start = text.lastIndexOf("[");
                                int end = selection;
                                mEt_comment.getText().delete(start, end);
                                return;
                            }
                            // Otherwise one character before the cursor is removed, e.g. "abc"
                            // with the cursor at 3 becomes "ab".
                            mEt_comment.getText().delete(selection - 1, selection);
                        }
                    }
                    // A face with a character code is turned into an image span by addFace and
                    // appended at the end of the text, not at the cursor.
                    if (!TextUtils.isEmpty(emoji.getCharacter())) {
                        SpannableString spannableString = FaceConversionUtil.getInstace()
                                .addFace(DynamicDetailActivity.this, emoji.getId(), emoji.getCharacter());
                        mEt_comment.append(spannableString);
                    }
                }
            });
            // Seven faces per row, with columns stretched to fill the width and no visible
            // selector.
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }

        // 右侧添加空页面
        View nullView2 = new View(this);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);

        // One dot is made per page, spacers included, so dot indexes match pager positions. The
        // spacer dots are hidden, and dot 1, the first real page, starts highlighted.
        pointViews = new ArrayList<ImageView>();
        // 添加点
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins and the 8 by 8 size are given in raw pixels, not dp.
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = 8;
            params.height = 8;
            layout_point.addView(imageView, params);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }

        mVp_face.setAdapter(new ViewPagerAdapter(pageViews));

        // The pager opens on the first real page. Setting current to 0 matches that position minus
        // one.
        mVp_face.setCurrentItem(1);
        current = 0;
        mVp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // current is updated before the spacer check, so it briefly becomes -1 on spacer 0
                // until the bounce below selects page 1 again.
                current = position - 1;
                // 描绘分页点
                draw_Point(position);

                // 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        mVp_face.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        mVp_face.setCurrentItem(position - 1);// 倒数第二屏
                        pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 绘制底部分页指示点
     *
     * @param index 当前页
     */
    public void draw_Point(int index) {
        // The loop starts at 1, skipping the hidden left spacer dot, and marks only the dot at
        // index as selected.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);

            }
        }
    }

    private void initDataFromService() {
        // The post is requested by dynamicId. This is also called again after a comment succeeds,
        // to refresh the whole screen.
        HashMap<String, String> map = new HashMap<>();
        map.put("dynamicId", mDynamic_id);
        mVolleyManager.getString(Constants.SERVER + Constants.QUERY_DYNAMIC_DETAIL_BY_ID, map, "dynamic_detail",
                new NetResult<String>() {
                    @Override
                    public void onFailure(VolleyError error) {

                    }

                    @Override
                    public void onSucceed(String response) {
                        // Only a parsed reply with code 200 fills the screen. Other codes, an
                        // empty parse and network failures leave the views as they are.
                        DynamicDetail dynamicDetail = mGson.fromJson(response, DynamicDetail.class);
                        if (dynamicDetail != null) {
                            int code = dynamicDetail.code;
                            switch (code) {
                                case 200:
                                    initDynamicData(dynamicDetail);
                                    break;
                            }
                        }
                    }
                });
    }

    private void initDynamicData(final DynamicDetail dynamicDetail) {
        final DynamicDetail.DynamicDetailSingle dynamicDetailSingle = dynamicDetail.data;
        String img = dynamicDetailSingle.headImgUrl;
        // With no head image URL, the bundled app logo is shown instead.
        if (TextUtils.isEmpty(img)) {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.applogo);
            mImageView_userhead.setImageBitmap(bitmap);
        } else {
            // Backslashes in the server path become forward slashes before the server prefix is
            // added, e.g. "upload\a\b.jpg" becomes "upload/a/b.jpg".
            img = img.replaceAll("\\\\","/");
            mBitmapUtils.display(mImageView_userhead, Constants.SERVER + img);
        }
        mTv_name.setText(dynamicDetailSingle.userName);
        mTv_class.setText(dynamicDetailSingle.className);
        mTv_date.setText(dynamicDetailSingle.createTime);
        // Face tags in the post text are turned into image spans by getExpressionString. Comments
        // below use the same call with 16 instead of 22.
        SpannableString spannableString = mFaceConversionUtil.getExpressionString(this,dynamicDetailSingle.content,22);
        mTv_massage.setText(spannableString);
        // 设置九宫格
        if(dynamicDetailSingle.imgList != null && dynamicDetailSingle.imgList.size() > 0) {
            // Only the first item's extension is read, and it matters only in the single-item case
            // for choosing the video layout.
            String imagePath = dynamicDetail.data.imgList.get(0).imgPath;// 图片路径
            // The extension is taken from the last '.', e.g. "video/clip.mp4" gives ".mp4".
            String fileNameExtension = imagePath.substring(imagePath.lastIndexOf("."));// 文件后缀名
            // The column count follows the item count: 1 uses one column, 2, 4 and 8 use two, and
            // 3, 5, 6, 7 and 9 use three with the default item layout. Any other count sets no
            // adapter here.
            if(dynamicDetailSingle.imgList.size() == 1) {
                // 一张图片的图片
                mGridView1.setNumColumns(1);
                if (".3gp".equals(fileNameExtension) || ".mp4".equals(fileNameExtension)) {
                    // 视频
                    mGridView1.setAdapter(new ImageAdapter(dynamicDetailSingle.imgList,R.layout.item_grid_one_video));
                } else {
                    mGridView1.setAdapter(new ImageAdapter(dynamicDetailSingle.imgList,R.layout.item_grid_one));
                }
            } else if(dynamicDetailSingle.imgList.size() == 2 || dynamicDetailSingle.imgList.size() == 4
                    || dynamicDetailSingle.imgList.size() == 8) {
                mGridView1.setNumColumns(2);
                mGridView1.setAdapter(new ImageAdapter(dynamicDetailSingle.imgList,R.layout.item_gridview_twoimg));
            } else if(dynamicDetailSingle.imgList.size() == 3 || dynamicDetailSingle.imgList.size() == 6
                    || dynamicDetailSingle.imgList.size() == 9 || dynamicDetailSingle.imgList.size() == 5
                    || dynamicDetailSingle.imgList.size() == 7) {
                mGridView1.setNumColumns(3);
                mGridView1.setAdapter(new ImageAdapter(dynamicDetailSingle.imgList));
            }
        }
        ArrayList<DynamicDetail.Agree> agreelist = dynamicDetailSingle.agreeList;
        // Clearing first keeps a reload, such as the one after commenting, from adding names
        // twice.
        mAgree_list.removeAllViews();
        for (DynamicDetail.Agree agreePerson:agreelist) {

            // The first name is added bare and later ones with a leading comma, so A then B show
            // as "A" and ",B". Each view's tag keeps the user id for the check below.
            if (mAgree_list.getChildCount() == 0) {
                TextView textView = new TextView(this);
                textView.setTextColor(Color.rgb(0, 204, 102));
                textView.setText(agreePerson.name);
                textView.setTag(agreePerson.userId);
                mAgree_list.addView(textView);
            } else {
                TextView textView = new TextView(this);
                textView.setTextColor(Color.rgb(0, 204, 102));
                textView.setText("," + agreePerson.name);
                textView.setTag(agreePerson.userId);
                mAgree_list.addView(textView);
            }
        }
        // The current user counts as having agreed if any name view's tag equals teacherId.
        boolean hasAgree=false;
        int childCount = mAgree_list.getChildCount();
        // 判断当前用户是否点赞
        for (int i = 0; i < childCount; i++) {
            TextView childAt = (TextView) mAgree_list.getChildAt(i);
            String agreePerson = (String) childAt.getTag();
            if (teacherId.equals(agreePerson)) {
                hasAgree=true;
            }
        }

        // 动态类型为我的动态才可以删除
        if ("0".equals(mDynamic_type)) {
            mTv_del.setVisibility(View.VISIBLE);
            mTv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(mDynamic_id);
                }
            });
        } else {
            mTv_del.setVisibility(View.INVISIBLE);
        }

        // 服务器中当前用户没有赞
        if (!hasAgree) {
            mIv_agree.setBackgroundResource(R.drawable.dz_n);
        } else {
            mIv_agree.setBackgroundResource(R.drawable.dz_c);
        }


        // 添加评论
        final ArrayList<DynamicDetail.CommentBean> commentList = dynamicDetailSingle.commentList;
        mConmment.removeAllViews();
        // The separator line is set here, then again by the agree check, and the last check forces
        // it off when either list is empty. For example, 2 comments and 0 agrees leave the comment
        // block shown and the line gone.
        if (commentList.size() == 0) {
            mLl_comment1.setVisibility(View.GONE);
            mView_line.setVisibility(View.GONE);
        } else {
            mLl_comment1.setVisibility(View.VISIBLE);
            mView_line.setVisibility(View.VISIBLE);
        }

        if (agreelist.size() == 0) {
            mRl_agree.setVisibility(View.GONE);
            mView_line.setVisibility(View.GONE);
        } else {
            mRl_agree.setVisibility(View.VISIBLE);
            mView_line.setVisibility(View.VISIBLE);
        }

        if (commentList.size() == 0 || agreelist.size() == 0) {
            mView_line.setVisibility(View.GONE);
        }
        for (final DynamicDetail.CommentBean commentBean : commentList) {
            View view = View.inflate(this, R.layout.comment, null);
            TextView tv_person = (TextView) view.findViewById(R.id.tv_person);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // 设置评论
            SpannableString spannable=mFaceConversionUtil.getExpressionString(this,commentBean.content,16);
            // msgType 0 is a plain comment shown as "name:". Any other value is a reply shown with
            // both the commenter and the person replied to.
            if (commentBean.msgType == 0) {// 不是回复的评论
                tv_person.setText(commentBean.commentUserName + ":");
                tv_content.setText(spannable);
            } else {
                tv_person.setText(commentBean.commentUserName + "回复" + commentBean.byUserName + ":");
                tv_content.setText(spannable);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches reject tapping a comment written by the current user. Tapping
                    // anyone else's comment opens the keyboard and targets a reply at that
                    // comment's author.
                    if (commentBean.msgType == 0
                            && (Constants.getLogin().getData().getUserId().equals(commentBean.commentUserId))) {
                        Toast.makeText(DynamicDetailActivity.this, "自己不能回复自己", Toast.LENGTH_SHORT).show();
                    } else if (Constants.getLogin().getData().getUserId().equals(commentBean.commentUserId)) {
                        Toast.makeText(DynamicDetailActivity.this, "自己不能回复自己", Toast.LENGTH_SHORT).show();
                    } else {
                        mEt_comment.requestFocus();
                        final InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's state, so it opens when hidden.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        if (commentBean.msgType == 0) {
                            mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                            // A reply stores type "0" and msgType "1", with the tapped comment's
                            // author as by_user_id. Both branches set the same values.
                            setCommentBaseMessage(mUserId, commentBean.commentUserId, mDynamic_id, "0", "1");
                        } else {
                            mEt_comment.setHint("回复给" + commentBean.commentUserName + "：");
                            setCommentBaseMessage(mUserId, commentBean.commentUserId, mDynamic_id, "0", "1");
                        }
                    }
                }
            });
            mConmment.addView(view);
        }
        // The server's agree state becomes the starting toggle state for the agree icon.
        mFinalHasAgree = hasAgree;
        mIv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mFinalHasAgree) {
                    clickAgree(mDynamic_id, teacherId, mAgree_list, mIv_agree);
                } else {
                    cancelAgree(mDynamic_id, teacherId, mAgree_list, mIv_agree);
                }
            }
        });

        mIv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEt_comment.requestFocus();
                final InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mLl_comment.setVisibility(View.VISIBLE);
                // The send icon targets a new top-level comment, msgType "0", at the post's
                // author, and also shows the comment bar directly.
                setCommentBaseMessage(teacherId, dynamicDetailSingle.userId, mDynamic_id, "0", "0");
            }
        });
    }

    /**
     * Only stores the target for the next commitComment; nothing is sent here.
     */
    private void setCommentBaseMessage(String comment_user_id, String by_user_id, String dynamic_id, String type, String msgType) {
        this.comment_user_id = comment_user_id;
        this.by_user_id = by_user_id;
        this.dynamic_id = dynamic_id;
        this.type = type;
        this.msgType = msgType;
    }

    /**
     * Confirming sends the delete request for id. The negative button does nothing beyond the
     * dialog's own dismissal.
     */
    private void showDelDialog(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除这条动态？");
        builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDynamic(id);
            }
        });
        builder.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void initListener() {
        mHead_back_action.setOnClickListener(this);
        mBtn_send.setOnClickListener(this);
        mBtn_face.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back sets result code 1 and finishes. Send disables its button until commitComment's
        // request answers, which blocks double sends. The face button focuses the input, toggles
        // the keyboard and shows or hides the face picker.
        switch (v.getId()) {
            case R.id.head_back_action:
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
                break;
            case R.id.btn_send:
                mBtn_send.setEnabled(false);
                commitComment();
                break;
            case R.id.btn_face:// 表情选择框
                mEt_comment.requestFocus();
                final InputMethodManager imm = (InputMethodManager) mEt_comment.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (mLl_facechoose.getVisibility() == View.VISIBLE) {
                    mLl_facechoose.setVisibility(View.GONE);
                } else {
                    mLl_facechoose.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Sends the agree as a GET with keys "dyNamicId" and "userId". The reply is parsed as
     * DeleteDynamic, whose data holds the updated agree list.
     */
    private void clickAgree(String dyId, String UserId, final LinearLayout ll_agree, final ImageView iv_agree) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dyNamicId", dyId);
        map.put("userId", UserId);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_AGREE, map, "add_agree",
                new NetResult<String>() {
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
                                    final ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                                    if (data != null) {
                                        // The agree list is rebuilt with the same comma rule as
                                        // initDynamicData.
                                        ll_agree.removeAllViews();
                                        for (DeleteDynamic.AgreePerson agreePerson : data) {
                                            if (ll_agree.getChildCount() == 0) {
                                                TextView textView = new TextView(DynamicDetailActivity.this);
                                                textView.setTextColor(Color.rgb(0, 204, 102));
                                                textView.setText(agreePerson.name);
                                                textView.setTag(agreePerson.userId);
                                                ll_agree.addView(textView);
                                            } else {
                                                TextView textView = new TextView(DynamicDetailActivity.this);
                                                textView.setTextColor(Color.rgb(0, 204, 102));
                                                textView.setText("," + agreePerson.name);
                                                textView.setTag(agreePerson.userId);
                                                ll_agree.addView(textView);
                                            }
                                        }
                                    }
                                    // The agree icon and row are first set for the added state.
                                    // The row is then hidden again if the server returns an empty
                                    // list (a reply without a list keeps the names shown).
                                    iv_agree.setBackgroundResource(R.drawable.dz_c);
                                    mRl_agree.setVisibility(View.VISIBLE);
                                    if (data != null && data.size() == 0) {
                                        mRl_agree.setVisibility(View.GONE);
                                        mView_line.setVisibility(View.GONE);
                                    } else {
                                        mRl_agree.setVisibility(View.VISIBLE);
                                        mView_line.setVisibility(View.VISIBLE);
                                    }
                                    // Only a code-200 reply flips the toggle, so a failed request
                                    // leaves the next tap sending an agree again.
                                    mFinalHasAgree = true;
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * The cancel goes out as a POST, unlike the agree, with the same "dyNamicId" and "userId"
     * keys.
     */
    private void cancelAgree(String dyId, String UserId, final LinearLayout ll_agree, final ImageView iv_agree) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dyNamicId", dyId);
        map.put("userId", UserId);
        mVolleyManager.postString(Constants.SERVER + Constants.CANCEL_TEACH_AGREE, map, "cancle_agree",
                new NetResult<String>() {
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
                                    final ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                                    if (data != null) {
                                        ll_agree.removeAllViews();
                                        for (DeleteDynamic.AgreePerson agreePerson : data) {
                                            if (ll_agree.getChildCount() == 0) {
                                                TextView textView = new TextView(DynamicDetailActivity.this);
                                                textView.setTextColor(Color.rgb(0, 204, 102));
                                                textView.setText(agreePerson.name);
                                                textView.setTag(agreePerson.userId);
                                                ll_agree.addView(textView);
                                            } else {
                                                TextView textView = new TextView(DynamicDetailActivity.this);
                                                textView.setTextColor(Color.rgb(0, 204, 102));
                                                textView.setText("," + agreePerson.name);
                                                textView.setTag(agreePerson.userId);
                                                ll_agree.addView(textView);
                                            }
                                        }
                                    }
                                    // The agree list is rebuilt from the server's reply rather
                                    // than by removing one view locally; a reply without a list
                                    // leaves the list and its row as they are.
                                    iv_agree.setBackgroundResource(R.drawable.dz_n);
                                    if (data != null && data.size() == 0) {
                                        mRl_agree.setVisibility(View.GONE);
                                        mView_line.setVisibility(View.GONE);
                                    } else {
                                        mRl_agree.setVisibility(View.VISIBLE);
                                        mView_line.setVisibility(View.VISIBLE);
                                    }
                                    // After a successful cancel, the next tap on the icon sends an
                                    // agree.
                                    mFinalHasAgree = false;
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Deletes the post by dynamicId. On code 200 a toast is shown and the screen closes; any other
     * outcome leaves it open.
     */
    private void deleteDynamic(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dynamicId", id);
        mVolleyManager.getString(Constants.SERVER + Constants.DELETE_DYNAMIC, map, "delete_dynamic",
                new NetResult<String>() {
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
                                    Toast.makeText(DynamicDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                            }
                        }
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The activity listens for layout changes of the root so that it can follow the soft
        // keyboard opening and closing.
        mLl_root.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A zero bottom on either side is ignored, as on the first layout. A shrink larger than
        // keyHeight counts as the keyboard opening, e.g. with keyHeight 640, bottom going from
        // 1800 to 1000 shows the comment bar. A matching growth hides the bar unless the face
        // picker is open.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)){
            mLl_comment.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)){
            if (mLl_facechoose.getVisibility() == View.GONE) {
                mLl_comment.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 评论
     */
    private void commitComment() {
        HashMap<String,String>map = new HashMap<>();
        // The text is URL-encoded as UTF-8 before being sent, e.g. a space becomes "+". UTF-8 is
        // always available in Java, so the catch leaves the text unencoded only in theory.
        String content = mEt_comment.getText().toString();
        try {
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // These values come from the last setCommentBaseMessage call.
        map.put("comment_user_id",comment_user_id);
        map.put("by_user_id",by_user_id);
        map.put("dynamic_id",dynamic_id);
        map.put("type",type);
        map.put("msgType",msgType);
        map.put("content",content);
        mVolleyManager.getString(Constants.SERVER + Constants.ADD_TEACH_COMMENT, map, "add_comment", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // The send button is re-enabled on both failure and success, so a failed send can
                // be retried.
                mBtn_send.setEnabled(true);
            }

            @Override
            public void onSucceed(String response) {
                mBtn_send.setEnabled(true);
                DeleteDynamic deleteDynamic = mGson.fromJson(response, DeleteDynamic.class);
                if (deleteDynamic != null) {
                    int code = deleteDynamic.code;
                    switch (code) {
                        case 200:
                            final ArrayList<DeleteDynamic.AgreePerson> data = deleteDynamic.data;
                            Toast.makeText(DynamicDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            // The detail is reloaded so the new comment appears. The visibility
                            // below is set from the data list in this response (a reply without one
                            // keeps the comments shown, one having just been added), and the input
                            // is cleared only on code 200.
                            initDataFromService();
                            if (data != null && data.size() == 0) {
                                mLl_comment1.setVisibility(View.GONE);
                                mView_line.setVisibility(View.GONE);
                            } else {
                                mLl_comment1.setVisibility(View.VISIBLE);
                                mView_line.setVisibility(View.VISIBLE);
                            }
                            mEt_comment.setText("");
                            break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Result code 1 is set for every key before default handling, which finishes the activity
        // on back, matching the head back button.
        Intent intent = new Intent();
        setResult(1, intent);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds a grid cell's image view so that a recycled cell can be rebound without another
     * findViewById.
     */
    public class ViewHolder1 {
        public ImageView iv_iamge;
    }

    /**
     * Binds the post's image or video items to the grid. The one-argument constructor keeps the
     * default three-column item layout, and the other picks a layout per case in initDynamicData.
     */
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(ArrayList<DynamicDetail.ImgBean> imgList) {
            mImgList = imgList;
        }
        public ImageAdapter(ArrayList<DynamicDetail.ImgBean> imgList,int LayoutId) {
            mImgList = imgList;
            this.LayoutId = LayoutId;
        }

        private ArrayList<DynamicDetail.ImgBean> mImgList;
        private int LayoutId = R.layout.item_gridview;
        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public DynamicDetail.ImgBean getItem(int position) {
            return mImgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder1 viewHolder1;
            // A new cell is inflated from LayoutId only when no view is recycled; otherwise the
            // holder stored in its tag is reused.
            if (convertView == null) {
                viewHolder1 = new ViewHolder1();
                convertView = View.inflate(DynamicDetailActivity.this, LayoutId, null);
                viewHolder1.iv_iamge = (ImageView) convertView.findViewById(R.id.iv_iamge);
                convertView.setTag(viewHolder1);
            } else {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            }
            final DynamicDetail.ImgBean item = getItem(position);
            // 图片路径
            String path = item.imgPath;
            // Backslashes become forward slashes, as for the head image, and the server prefix is
            // added.
            path = path.replaceAll("\\\\","/");
            mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + path);
            // In the video layout, imgPath is shown first. When isVideo is 0 and a small image
            // path exists, that small image replaces it. Tapping opens VideoPlayActivity with
            // the full server path of imgPath.
            if (LayoutId == R.layout.item_grid_one_video) {
                // 如果是视频
                if (item.isVideo == 0) {
                    if (!TextUtils.isEmpty(item.smallImgPath)) {
                        String img = item.smallImgPath;
                        img = img.replaceAll("\\\\","/");
                        mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + img);
                    }
                }

                // The video click opens VideoPlayActivity with the full server path of the
                // corrected imgPath, not the small image.
                final String finalPath = path;
                viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DynamicDetailActivity.this, VideoPlayActivity.class);
                        intent.putExtra("videopath", Constants.SERVER + finalPath);
                        startActivity(intent);
                    }
                });
            } else {
                // Images are loaded again with a callback. A bitmap narrower than 166 dp is shown
                // in a square 166 dp view, e.g. at density 2 a 300-pixel-wide bitmap gets a 332 by
                // 332 pixel view. The cast requires the image's parent in these layouts to be a
                // RelativeLayout.
                mBitmapUtils.display(viewHolder1.iv_iamge, Constants.SERVER + path, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        // 图片的宽度小于166,以166的宽度显示
                        if (bitmap.getWidth() < mDensity * 166) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            params.width = (int) (mDensity * 166);
                            params.height = (int) (mDensity * 166);
                            imageView.setLayoutParams(params);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {

                    }
                });

                // The gallery receives every item's raw imgPath, without the slash change or the
                // server prefix, along with the tapped position.
                final ArrayList<String>imgPaths = new ArrayList<>();
                for (DynamicDetail.ImgBean imageBean : mImgList) {
                    imgPaths.add(imageBean.imgPath);
                }
                viewHolder1.iv_iamge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageGalleryActivity.launch(DynamicDetailActivity.this, position, imgPaths);
                    }
                });
            }
            return convertView;
        }
    }
}
