/*
 * Serves as the base screen for viewing and saving one server file. onCreate reads the extras,
 * then initView binds the shared header, picture and progress views. After that, initData turns
 * the relative path into the download address and the local save location that subclasses use. A
 * null filePath or code is replaced by an empty string first, so initData can work on both without
 * null checks.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.ImageControl;

import java.io.File;

/**
 * Base of the screens that show a classroom file online and save it (picture, audio, document).
 * Extras: filePath (relative to the server), title, resourceId, thumbnailPath and code (the kind:
 * "tupian", "yinyue", "wendang"). The file is saved to wisdom/&lt;code&gt;/&lt;file name&gt; on external
 * storage. The top-right button (head_more_action) is the subclass's.
 */
public class OnlineDownloadActivity extends BaseActivity {

    protected String mFilePath;
    protected String title;
    protected String mResourceId;
    protected String mThumbnailPath;
    protected String mCode;
    /** The file's address on the server. */
    protected String mUrl;
    /** Where the file is saved. */
    protected String mTargetPath;
    protected File mFile;

    protected TextView mHead_more_action;
    protected BitmapUtils mBitmapUtils;
    protected ImageControl mIv_picture;
    protected View mPb_loading;
    protected float mDensity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_download);
        mFilePath = getIntent().getStringExtra("filePath");
        title = getIntent().getStringExtra("title");
        mResourceId = getIntent().getStringExtra("resourceId");
        mThumbnailPath = getIntent().getStringExtra("thumbnailPath");
        mCode = getIntent().getStringExtra("code");
        if (mFilePath == null) {
            mFilePath = "";
        }
        if (mCode == null) {
            mCode = "";
        }
        // Views are bound before initData runs, so an overriding initData can already use them.
        initView();
        initData();
    }

    public void initView() {
        mDensity = getResources().getDisplayMetrics().density;
        ((TextView) findViewById(R.id.head_text)).setText(title == null ? "" : title);
        findViewById(R.id.head_back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHead_more_action = (TextView) findViewById(R.id.head_more_action);
        mIv_picture = (ImageControl) findViewById(R.id.iv_picture);
        mPb_loading = findViewById(R.id.pb_loading);
        mBitmapUtils = new BitmapUtils(this);
    }

    /** Works out the address and the save path of the file. */
    public void initData() {
        // Backslashes are normalised so the last '/' splits off the file name. Example:
        // "upload\a\b.mp3" becomes "upload/a/b.mp3" with the name "b.mp3".
        String path = mFilePath.replace('\\', '/');
        mUrl = Constants.SERVER + path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        // An empty path, or one ending in '/', yields no name, so the resource id is used, or
        // "file" if that is missing.
        if (TextUtils.isEmpty(name)) {
            name = mResourceId == null ? "file" : mResourceId;
        }
        // With code "yinyue" and name "b.mp3" the target is wisdom/yinyue/b.mp3 under external
        // storage; with an empty code the file sits directly in wisdom. Nothing here creates the
        // directory.
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "wisdom"), mCode);
        mFile = new File(dir, name);
        mTargetPath = mFile.getAbsolutePath();
    }
}
