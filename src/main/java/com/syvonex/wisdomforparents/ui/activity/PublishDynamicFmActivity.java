/*
 * Collects a post's text, emoji and pictures, sends them and reports the outcome to the caller.
 * initData settles type, user, class and target address from the extras, falling back to the
 * stored login and current child. initView then shows each class picker only when it applies.
 * Pictures are held as URIs in mPictures, which the grid adapter both displays and edits. publish
 * validates and builds the multipart form on the main thread, reads the pictures and sends on a
 * worker thread, and posts the reply back through mHandler to onPublished.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.face.ChatEmoji;
import com.syvonex.wisdomforparents.face.FaceAdapter;
import com.syvonex.wisdomforparents.face.FaceConversionUtil;
import com.syvonex.wisdomforparents.face.ViewPagerAdapter;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.Userinfo;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.ShowGridView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Publishes a post: text with emoji and up to nine pictures, picked through the system's picker.
 * Extras: "type" ("0" class feed, "3" week recipe, "4" family record, "5" show-show space), the
 * user id under "userId" or "mUserId", "classId", "class_list" (when given, the classes to post to
 * are picked through SelectClassActivity) and "url" (where to post; the class-feed path without
 * it). A show-show post may carry the 艺术创想 class name picked through SelectClassNameActivity. The post goes as one multipart POST; on success the result is 0 with "class" = the class
 * posted to.
 */
public class PublishDynamicFmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Enforced in three places: pickPictures refuses to open the picker, addPicture drops extras
     * from a multi-pick, and the adapter stops offering the add cell.
     */
    public static final int MAX_PICTURES = 9;
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CLASS = 2;
    /** SelectClassActivity's result code. */
    private static final int RESULT_CLASS_CHECKED = 3;
    /**
     * Shares the value 3 with RESULT_CLASS_CHECKED. There is no clash, because one is compared
     * against the request code and the other against the result code.
     */
    private static final int REQUEST_CLASS_NAME = 3;
    /** SelectClassNameActivity's result code. */
    private static final int RESULT_CLASS_NAME = 7;

    private EditText mEt_content;
    private TextView mTv_publish;
    private TextView mTv_class_names;
    private TextView mTv_class_name;
    /**
     * Id of the picked class name. It is sent as classnameId only when set.
     */
    private String mClassNameId;
    private RelativeLayout mLl_facechoose;
    private PictureAdapter mPictureAdapter;
    /**
     * The adapter reads and removes from this list on the main thread. publish copies it before
     * the worker thread starts.
     */
    private final ArrayList<Uri> mPictures = new ArrayList<Uri>();
    private String mType;
    private String mUserId;
    private String mClassId;
    private String mUrl;
    /**
     * Classes offered by the caller. When this list is non-empty, publish requires a choice and
     * sends the checked ids instead of mClassId.
     */
    private List<Userinfo.DataEntity.ClassListEntity> mClass_list;
    private ArrayList<Userinfo.DataEntity.ClassListEntity> mClass_check = new ArrayList<Userinfo.DataEntity.ClassListEntity>();
    /**
     * Carries the worker thread's outcome back to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BitmapUtils mBitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_dynamic);
        mBitmapUtils = new BitmapUtils(this);
        // initData must run first, because initView reads mType and mClass_list.
        initData();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        // A missing or empty type counts as "0", the class feed.
        mType = TextUtils.isEmpty(intent.getStringExtra("type")) ? "0" : intent.getStringExtra("type");
        // Two callers name the user id "userId", three "mUserId".
        mUserId = intent.getStringExtra("userId");
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = intent.getStringExtra("mUserId");
        }
        // Uses the logged-in user's id when neither extra is set.
        if (TextUtils.isEmpty(mUserId) && Constants.getLogin() != null) {
            mUserId = Constants.getLogin().getData().getUserId();
        }
        mClassId = intent.getStringExtra("classId");
        // Without a classId extra the current child's class is used. It may still be null, and
        // publish then sends an empty string.
        if (TextUtils.isEmpty(mClassId) && Constants.getmStuListEntity() != null) {
            mClassId = Constants.getmStuListEntity().getClsId();
        }
        mUrl = intent.getStringExtra("url");
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = Constants.SERVER + Constants.ADD_CLASS_DYNAMIC;
        }
        mClass_list = (List<Userinfo.DataEntity.ClassListEntity>) intent.getSerializableExtra("class_list");
    }

    private void initView() {
        TextView head_text = (TextView) findViewById(R.id.head_text);
        // Types "4" and "3" get their own titles; every other type shares the generic one.
        head_text.setText("4".equals(mType) ? "记录生活" : "3".equals(mType) ? "发表食谱" : "发表动态");
        findViewById(R.id.head_back_action).setOnClickListener(this);
        mTv_publish = (TextView) findViewById(R.id.tv_publish);
        mTv_publish.setOnClickListener(this);
        mEt_content = (EditText) findViewById(R.id.et_content);
        mTv_class_names = (TextView) findViewById(R.id.tv_class_names);
        mTv_class_name = (TextView) findViewById(R.id.tv_class_name);
        mLl_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
        findViewById(R.id.btn_face).setOnClickListener(this);
        if (mClass_list != null && mClass_list.size() > 0) {
            View ll_select_class = findViewById(R.id.ll_select_class);
            ll_select_class.setVisibility(View.VISIBLE);
            ll_select_class.setOnClickListener(this);
        }
        if ("5".equals(mType)) {
            View ll_select_class_name = findViewById(R.id.ll_select_class_name);
            ll_select_class_name.setVisibility(View.VISIBLE);
            ll_select_class_name.setOnClickListener(this);
        }
        ShowGridView gv_pictures = (ShowGridView) findViewById(R.id.gv_pictures);
        mPictureAdapter = new PictureAdapter();
        gv_pictures.setAdapter(mPictureAdapter);
        gv_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the trailing add cell reacts to a tap. Removing a picture is done with the
                // cell's remove button.
                if (position == mPictures.size()) {
                    pickPictures();
                }
            }
        });
        initFaceData();
    }

    /** The face panel: one 7-column grid a page; a tap adds the emoji's code to the text. */
    private void initFaceData() {
        List<List<ChatEmoji>> emojis = FaceConversionUtil.getInstace().emojiLists;
        ArrayList<View> pageViews = new ArrayList<View>();
        for (List<ChatEmoji> page : emojis) {
            GridView view = new GridView(this);
            final FaceAdapter adapter = new FaceAdapter(this, page);
            view.setAdapter(adapter);
            view.setNumColumns(7);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ChatEmoji emoji = (ChatEmoji) adapter.getItem(position);
                    // The delete icon is an entry in the emoji list too, told apart by its
                    // drawable id.
                    if (emoji.getId() == R.drawable.face_del_icon) {
                        deleteBeforeCursor();
                    } else {
                        SpannableString face = FaceConversionUtil.getInstace().addFace(PublishDynamicFmActivity.this,
                                emoji.getId(), emoji.getCharacter());
                        // With no cursor (selection start below 0) the face is appended; otherwise
                        // it is inserted at the cursor.
                        mEt_content.getText().insert(mEt_content.getSelectionStart() < 0 ? mEt_content.length()
                                : mEt_content.getSelectionStart(), face);
                    }
                }
            });
            pageViews.add(view);
        }
        final LinearLayout layout_point = (LinearLayout) findViewById(R.id.iv_image);
        // One indicator dot per page. The first dot starts marked, and onPageSelected moves the
        // mark.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView point = new ImageView(this);
            point.setBackgroundResource(i == 0 ? R.drawable.d2 : R.drawable.d1);
            // These sizes and margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.leftMargin = 10;
            params.rightMargin = 10;
            layout_point.addView(point, params);
        }
        ViewPager vp_face = (ViewPager) findViewById(R.id.vp_contains);
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));
        vp_face.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < layout_point.getChildCount(); i++) {
                    layout_point.getChildAt(i).setBackgroundResource(i == position ? R.drawable.d2 : R.drawable.d1);
                }
            }
        });
    }

    /** Removes the emoji code or the one character before the cursor. */
    private void deleteBeforeCursor() {
        int end = mEt_content.getSelectionStart();
        if (end <= 0) {
            return;
        }
        String text = mEt_content.getText().toString();
        int start = end - 1;
        // A ']' just before the cursor is taken as the end of an emoji code and deleted back to
        // the nearest '['. Example: "hi[x]" with the cursor at the end leaves "hi". A ']' with no
        // earlier '[' loses only itself.
        if (text.charAt(start) == ']' && text.lastIndexOf('[', start) >= 0) {
            start = text.lastIndexOf('[', start);
        }
        mEt_content.getText().delete(start, end);
    }

    private void pickPictures() {
        // Refuses once nine pictures are picked. A multi-pick that brings more than the room left
        // is trimmed in addPicture.
        if (mPictures.size() >= MAX_PICTURES) {
            Toast.makeText(this, "最多只能选择" + MAX_PICTURES + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A multiple choice comes back as ClipData. A picker that returns one item uses getData,
        // and onActivityResult handles both.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addPicture(data.getClipData().getItemAt(i).getUri());
                }
            } else {
                addPicture(data.getData());
            }
            mPictureAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CLASS && resultCode == RESULT_CLASS_CHECKED && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Userinfo.DataEntity.ClassListEntity> checked =
                    (ArrayList<Userinfo.DataEntity.ClassListEntity>) data.getSerializableExtra("class_list_check");
            // A null result empties the choice. The chosen names are shown joined by "、".
            mClass_check = checked == null ? new ArrayList<Userinfo.DataEntity.ClassListEntity>() : checked;
            StringBuilder names = new StringBuilder();
            for (Userinfo.DataEntity.ClassListEntity entity : mClass_check) {
                names.append(names.length() == 0 ? "" : "、").append(entity.getName());
            }
            mTv_class_names.setText(names);
        } else if (requestCode == REQUEST_CLASS_NAME && resultCode == RESULT_CLASS_NAME && data != null) {
            mClassNameId = data.getStringExtra("mClassNameId");
            mTv_class_name.setText(data.getStringExtra("mClassName"));
        }
    }

    private void addPicture(Uri uri) {
        // Null URIs and anything past the ninth picture are dropped silently.
        if (uri != null && mPictures.size() < MAX_PICTURES) {
            mPictures.add(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.btn_face:
                mLl_facechoose.setVisibility(mLl_facechoose.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_select_class:
                Intent intent = new Intent(this, SelectClassActivity.class);
                // Passes a copy as an ArrayList, which is Serializable, because the field is only
                // typed as List.
                intent.putExtra("class_list", new ArrayList<Userinfo.DataEntity.ClassListEntity>(mClass_list));
                startActivityForResult(intent, REQUEST_CLASS);
                break;
            case R.id.ll_select_class_name:
                startActivityForResult(new Intent(this, SelectClassNameActivity.class), REQUEST_CLASS_NAME);
                break;
            case R.id.tv_publish:
                publish();
                break;
        }
    }

    private void publish() {
        final String content = mEt_content.getText().toString().trim();
        // A post needs trimmed text or at least one picture.
        if (content.length() == 0 && mPictures.isEmpty()) {
            Toast.makeText(this, "请输入内容或添加图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String classIds = mClassId;
        // When classes were offered, the checked ids joined by commas replace mClassId. Example:
        // ids 12 and 15 give "12,15".
        if (mClass_list != null && mClass_list.size() > 0) {
            if (mClass_check.isEmpty()) {
                Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
                return;
            }
            StringBuilder ids = new StringBuilder();
            for (Userinfo.DataEntity.ClassListEntity entity : mClass_check) {
                ids.append(ids.length() == 0 ? "" : ",").append(entity.getId());
            }
            classIds = ids.toString();
        }
        // Built here on the main thread; the worker thread later adds the file parts to this same
        // builder.
        final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("userId", mUserId == null ? "" : mUserId);
        body.addFormDataPart("type", mType);
        body.addFormDataPart("classId", classIds == null ? "" : classIds);
        // The stuId and schoolId parts are added only when their values are known.
        if (Constants.getmStuListEntity() != null) {
            body.addFormDataPart("stuId", Constants.getmStuListEntity().getStuId());
        }
        if (Constants.getLogin() != null && Constants.getLogin().getData().getSchoolId() != null) {
            body.addFormDataPart("schoolId", Constants.getLogin().getData().getSchoolId());
        }
        body.addFormDataPart("content", content);
        if (!TextUtils.isEmpty(mClassNameId)) {
            body.addFormDataPart("classnameId", mClassNameId);
        }
        // Stays disabled until onPublished, so repeated taps cannot start a second upload.
        mTv_publish.setEnabled(false);
        // A snapshot, so removals in the grid during the upload do not change the list the worker
        // iterates.
        final ArrayList<Uri> pictures = new ArrayList<Uri>(mPictures);
        final String postedClass = classIds;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseBean<?> reply = null;
                try {
                    for (int i = 0; i < pictures.size(); i++) {
                        Uri uri = pictures.get(i);
                        // The resolver's MIME type is used for each picture, with image/jpeg when
                        // it returns none. Each picture becomes one "file" part.
                        String type = getContentResolver().getType(uri);
                        body.addFormDataPart("file", fileName(uri, i), RequestBody.create(
                                MediaType.parse(type == null ? "image/jpeg" : type), read(uri)));
                    }
                    Request.Builder request = new Request.Builder().url(mUrl).post(body.build());
                    // When the login holds a session id, it is sent as the JSESSIONID cookie.
                    if (Constants.getLogin() != null && Constants.getLogin().getSessionId() != null) {
                        request.header("Cookie", "JSESSIONID=" + Constants.getLogin().getSessionId());
                    }
                    OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
                    // The try-with-resources closes the response. Any exception, such as an
                    // unreadable picture or a body Gson cannot parse, leaves reply null.
                    try (Response response = client.newCall(request.build()).execute()) {
                        reply = new Gson().fromJson(response.body().string(), ResponseBean.class);
                    }
                } catch (Exception e) {
                    // no reply: said as a network failure
                    e.printStackTrace();
                }
                final ResponseBean<?> result = reply;
                // onPublished touches views, so it must run on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPublished(result, postedClass);
                    }
                });
            }
        }).start();
    }

    private void onPublished(ResponseBean<?> reply, String postedClass) {
        mTv_publish.setEnabled(true);
        // null means no usable reply. A code other than 200 shows the server's msg, or a generic
        // failure when msg is empty.
        if (reply == null) {
            Toast.makeText(this, "发表失败，请检查网络", Toast.LENGTH_SHORT).show();
        } else if (reply.getCode() != 200) {
            Toast.makeText(this, TextUtils.isEmpty(reply.getMsg()) ? "发表失败" : reply.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
            // The class feed reloads the class named by "class" on result 0.
            Intent intent = new Intent();
            // Only the first of several class ids is returned: "12,15" gives "12", and no class
            // gives "".
            String first = postedClass == null ? "" : postedClass.split(",")[0];
            intent.putExtra("class", first);
            setResult(0, intent);
            finish();
        }
    }

    private byte[] read(Uri uri) throws IOException {
        // file: URIs are opened by path, and all others go through the content resolver, whose
        // stream may be null.
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads the whole picture into memory in 8 KiB chunks, because the form part is built
            // from a complete byte array.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Keeps the URI's last segment when it contains a dot. Otherwise the name is picture<n>.jpg
     * with n counted from 1, so the third picture with a bare id becomes picture3.jpg. Anything up
     * to a '/' is cut from the result.
     */
    private static String fileName(Uri uri, int i) {
        String name = uri.getLastPathSegment();
        if (name == null || !name.contains(".")) {
            name = "picture" + (i + 1) + ".jpg";
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** A picked picture, made small: a file through BitmapUtils, a content URI read here. */
    private void showThumbnail(ImageView view, Uri uri) {
        // Content URIs are decoded here with inSampleSize 4, so each side is a quarter of the
        // original and grid thumbnails stay small.
        if ("file".equals(uri.getScheme())) {
            mBitmapUtils.display(view, uri.getPath());
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            view.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
        } catch (IOException | RuntimeException e) {
            // A picture that cannot be read shows the app logo instead.
            view.setImageResource(R.drawable.applogo);
        }
    }

    /** The picked pictures, then an add cell while fewer than nine. */
    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Example: 3 pictures give 4 cells (3 plus the add cell), and 9 pictures give exactly
            // 9.
            return mPictures.size() < MAX_PICTURES ? mPictures.size() + 1 : mPictures.size();
        }

        @Override
        public Object getItem(int position) {
            return position < mPictures.size() ? mPictures.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled. Each branch below resets the scale type, the image and the
            // remove button, so nothing carries over from another position.
            if (convertView == null) {
                convertView = View.inflate(PublishDynamicFmActivity.this, R.layout.item_publish_picture, null);
            }
            ImageView iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            View tv_remove = convertView.findViewById(R.id.tv_remove);
            if (position < mPictures.size()) {
                iv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                showThumbnail(iv_picture, mPictures.get(position));
                tv_remove.setVisibility(View.VISIBLE);
                tv_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when this cell was bound.
                        // notifyDataSetChanged rebinds every cell, so the later indices stay
                        // correct.
                        mPictures.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else {
                iv_picture.setScaleType(ImageView.ScaleType.CENTER);
                iv_picture.setImageResource(R.drawable.ic_add);
                tv_remove.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
