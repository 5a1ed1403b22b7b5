/*
 * Shows a full-screen, swipeable gallery of server images with a "current/total" counter, taking
 * their relative paths from the launching intent. launch packs the start index and the path list
 * into the intent, and onCreate reads them back before initView builds the pager. The position
 * field holds the current page and is updated by the page listener. Each page is a PhotoView that
 * loads its image from the server and closes the gallery on tap. A long press offers to download
 * the image into a fixed folder on external storage.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.view.photoview.HackyViewPager;
import com.syvonex.wisdomforparents.ui.view.photoview.PhotoView;
import com.syvonex.wisdomforparents.ui.view.photoview.PhotoViewAttacher;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends Activity {

    /**
     * Index of the page on screen; it starts from the "index" extra.
     */
    private int position;
    /**
     * Relative image paths from the "list" extra; each is appended to Constants.SERVER.
     */
    private ArrayList<String> mlist;
    private TextView tvCurrentPhoto;
    private HackyViewPager mVPtouch;
    /**
     * Loads each page's image into its view; it is created once in onCreate and shared by all
     * pages.
     */
    private BitmapUtils mBitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        // Defaults to the first page when no index is passed.
        position = getIntent().getIntExtra("index", 0);
        mlist = getIntent().getStringArrayListExtra("list");
        mBitmapUtils = new BitmapUtils(this);
        initView();
    }

    //提供启动方式
    public static void launch(Context context, int index, ArrayList<String> list) {
        // The extra keys must match the ones read in onCreate.
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("list", list);
        context.startActivity(intent);
    }

    private void initView() {
        tvCurrentPhoto = (TextView) findViewById(R.id.tvCurrentPhoto);
        if (mlist != null && mlist.get(position) != null) {
            // Integer addition runs before the strings are joined, so position 2 of 5 shows "3/5".
            tvCurrentPhoto.setText(position + 1 + "/" + mlist.size());
        }
        mVPtouch = (HackyViewPager) findViewById(R.id.touch_viewpager);
        reflash();
    }

    private void reflash() {
        // The adapter is set before setCurrentItem so the start page exists to be selected.
        mVPtouch.setAdapter(new ViewPagerAdapter(mlist));
        mVPtouch.setCurrentItem(position);
        mVPtouch.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Keeps position in step with the visible page.
                position = page;
                if (mlist != null && mlist.get(position) != null) {
                    tvCurrentPhoto.setText(position + 1 + "/" + mlist.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The pager creates and removes pages on demand; the adapter holds the same list the activity
     * got from the intent.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<String> list;

        public ViewPagerAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            //给photoView一个点击事件
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A tap on the image closes the whole gallery.
                    finish();
                }
            });
            // The regex matches one backslash, so "a\b\c.jpg" becomes "a/b/c.jpg" before it is
            // placed after the server address.
            final String imagePath = list.get(position).replaceAll("\\\\", "/");
            mBitmapUtils.display(photoView, Constants.SERVER + imagePath);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new android.app.AlertDialog.Builder(ImageGalleryActivity.this).setTitle("确认").
                            setMessage("确定下载吗？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Passes the full URL, which also forms the local file
                                            // name.
                                            downLoadImg(Constants.SERVER + imagePath);
                                        }
                                    }
                            ).setNegativeButton("否", null).show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        private void downLoadImg(String path) {
            // The target appends the whole URL, server part included, to the image folder.
            String target = "/sdcard/wisdom/img/" + path;
            // Nothing is downloaded when the target does not resolve inside that folder.
            if (!isInsideFolder(new File("/sdcard/wisdom/img/"), new File(target)))
                return;
            HttpUtils http = new HttpUtils();
            http.download(
                    path,
                    target,
                    true, /*true:断点续传*/
                    true,/*true:如果从请求返回信息中获取到文件名，下载完成后自动重命名*/
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // Only success gives feedback; the failure callback below shows
                            // nothing.
                            Toast.makeText(ImageGalleryActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
        }

        /**
         * Compares canonical paths, which resolve "." and ".." parts, so "/sdcard/wisdom/img/../x"
         * is rejected. The separator is appended so that a sibling such as "/sdcard/wisdom/img2/a"
         * does not pass the prefix test. Any IOException counts as outside the folder.
         */
        private boolean isInsideFolder(File base, File target) {
            try {
                String basePath = base.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //移除该页的view
            container.removeView((PhotoView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so identity is the test.
            return view == object;
        }
    }
}
