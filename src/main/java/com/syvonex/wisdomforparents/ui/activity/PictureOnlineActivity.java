/*
 * Shows one picture, either from a local copy or from its URL, and lets the user download it.
 * After super.initData(), the inherited fields mFile, mTargetPath, mUrl, mBitmapUtils and
 * mIv_picture are used to choose the source. An existing file is displayed from mTargetPath and
 * marked "已下载"; otherwise the image is loaded from mUrl with a progress bar. In both cases the
 * bitmap goes to ImageControl.imageInit, sized to the screen width and to the screen height minus
 * 58dp. The head action button queues a download through DownloadManager and updates its label
 * from the callbacks. Touch events are forwarded to mIv_picture.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.syvonex.wisdomforparents.download.DownloadManager;
import com.syvonex.wisdomforparents.download.DownloadService;
import com.syvonex.wisdomforparents.ui.view.ImageControl;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 在线图片浏览页面
 */
public class PictureOnlineActivity extends OnlineDownloadActivity {


    /**
     * Fetched lazily from DownloadService on the first download click and reused after that.
     */
    private DownloadManager mDownloadManager;

    @Override
    public void initData() {
        super.initData();
        // The file is checked once here to pick the image source; the click handler checks it
        // again later.
        if (mFile.exists()) {
            mBitmapUtils.display(mIv_picture, mTargetPath, new BitmapLoadCallBack<ImageControl>() {
                @Override
                public void onLoadCompleted(ImageControl imageControl, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    // 58 * mDensity removes 58dp from the height; at density 2.0 on a 1920-pixel
                    // display this gives 1920 - 116 = 1804.
                    int screenHeight = getWindowManager().getDefaultDisplay()
                            .getHeight() - (int)(58 * mDensity);
                    // A null bitmap is skipped, so imageInit never runs and the view stays empty.
                    if(bitmap != null){
                        mIv_picture.imageInit(bitmap, screenWidth, screenHeight, 0, new ImageControl.ICustomMethod() {
                            @Override
                            public void customMethod(Boolean currentStatus) {
                                if (currentStatus) {
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLoadFailed(ImageControl imageControl, String s, Drawable drawable) {
                }
            });
            // The local copy needs no network progress, so the bar is hidden at once instead of
            // waiting for the load.
            mHead_more_action.setText("已下载");
            mPb_loading.setVisibility(View.GONE);
        } else {
            mHead_more_action.setText("下载");


            mBitmapUtils.display(mIv_picture, mUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
                    // Runs on each progress update; onLoadCompleted hides the bar again.
                    mPb_loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCompleted(ImageView imageControl, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    int screenHeight = getWindowManager().getDefaultDisplay()
                            .getHeight() - (int)(58 * mDensity);
                    if(bitmap != null){
                        mIv_picture.imageInit(bitmap, screenWidth, screenHeight, 0, new ImageControl.ICustomMethod() {
                            @Override
                            public void customMethod(Boolean currentStatus) {
                                if (currentStatus) {
                                }
                            }
                        });
                    }

                    mPb_loading.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(ImageView imageControl, String s, Drawable drawable) {
                }
            });
        }

        //下载按钮监听器
        mHead_more_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked again at click time, so a download that finished after
                // initData makes the button disabled instead of starting another download.
                if (mFile.exists()) {
                    //文件已经存在
                    mHead_more_action.setText("已下载");
                    mHead_more_action.setEnabled(false);
                } else {
                    if (mDownloadManager == null) {
                        mDownloadManager = DownloadService.getDownloadManager(PictureOnlineActivity.this);
                    }
                    try {
                        mDownloadManager.addNewDownload(mUrl, title, mTargetPath, "tupian",mThumbnailPath,mResourceId,
                                mFilePath, true, false, "false", new RequestCallBack<File>() {
                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {
                                        mHead_more_action.setText("下载中");
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        mHead_more_action.setText("下载成功");
                                        // Disabled after success so the same picture is not queued
                                        // a second time.
                                        mHead_more_action.setEnabled(false);
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        mHead_more_action.setText("下载失败");
                                    }
                                });
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so a second finger's ACTION_POINTER_DOWN matches;
        // ACTION_POINTER_UP and ACTION_CANCEL fall through without any call to the image view.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIv_picture.mouseDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mIv_picture.mouseDown(event);
                break;
            case MotionEvent.ACTION_UP:
                mIv_picture.mouseUp();
                break;
            case MotionEvent.ACTION_MOVE:
                mIv_picture.mouseMove(event);
                break;
        }
        // The event still goes on to the base activity after the image view has handled it.
        return super.onTouchEvent(event);
    }


}
