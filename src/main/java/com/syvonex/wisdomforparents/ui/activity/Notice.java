/*
 * Shows two notice tabs in a ViewPager driven by a PagerSlidingTabStrip. The first NoticePager
 * gets the current student's id, and the second gets null. initView must run before initListener
 * and initData, because both use the views it looks up. The adapter takes its tab count and titles
 * from mTabTitleArr and its page views from each NoticePager's mRootView. Only the first page is
 * loaded at startup; the page-change listener calls initData on a page every time that page is
 * selected.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ClassNotice;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.pager.NoticePager;
import com.syvonex.wisdomforparents.ui.widget.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class Notice extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "notice";
    private RelativeLayout mIvBack;
    private ImageView mIvAdd;
    private PagerSlidingTabStrip mTabstripNotice;
    private DisplayMetrics mMetrics;
    private ViewPager mViewPager;
    /**
     * Holds the tab titles and sets the adapter's page count, so its length must match the number
     * of pagers in mNoticePagerList.
     */
    private String[] mTabTitleArr;
    /**
     * Raw list of NoticePager objects, indexed in the same order as mTabTitleArr: index 0 holds
     * the class notices for the student and index 1 holds the notices built with a null id.
     */
    private ArrayList mNoticePagerList;
    private VolleyManager mVolleyManager;
    private String mUserId;
    private String mTeachId;
    private String mUsername;
    private Gson mGson;
    private BitmapUtils mBitmapUtils;
    private View mInflate;
    private ClassNotice mClassNotice;
    public static boolean isClassNotice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        //获取屏幕参数
        mMetrics = getResources().getDisplayMetrics();
        // initView needs mMetrics, set just above, for its size conversions, and it looks up the
        // views that initListener and initData use.
        initView();
        initListener();
        initData();
    }

    private void initListener() {
        mIvBack.setOnClickListener(this);
        mTabstripNotice.setOnPageChangeListener(new NotiPagerChangeListener());
    }

    private void initData() {
        // Needs a current student entity in Constants; without one, this call fails before any tab
        // is built.
        String stuId = Constants.getmStuListEntity().getStuId();
        mTabTitleArr = new String[]{"班级公告", "园内公告"};
        //给viewpager设置适配器
        mViewPager.setAdapter(new NoticePagerAdapter());
        mViewPager.setCurrentItem(0);
        mTabstripNotice.setViewPager(mViewPager);
        mNoticePagerList = new ArrayList();
        // The order must match the titles: "班级公告" at index 0 gets the student id, and "园内公告" at
        // index 1 gets null.
        mNoticePagerList.add(new NoticePager(this, stuId));
        mNoticePagerList.add(new NoticePager(this, null));
        ((NoticePager) mNoticePagerList.get(0)).initData();
        mViewPager.setCurrentItem(0);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_notice);
        mIvBack = (RelativeLayout) findViewById(R.id.iv_back);
        //隐藏发送公告按钮
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mIvAdd.setVisibility(View.INVISIBLE);
        //设置tabstrip的样式
        mTabstripNotice = (PagerSlidingTabStrip) findViewById(R.id.tabstrip_notice);
        mTabstripNotice.setTextColor(Color.parseColor("#99bfad"));
        mTabstripNotice.setShouldExpand(true);
        mTabstripNotice.setDividerColor(Color.TRANSPARENT);
        // COMPLEX_UNIT_PX returns its value unchanged, so the underline is 2 raw pixels on every
        // screen, while the 4dp indicator scales with density (at density 3.0 it is 12 px).
        mTabstripNotice.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2f, mMetrics));
        mTabstripNotice.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mMetrics));
        // The text size is converted from 16sp to pixels using the scaled density; at a
        // scaledDensity of 2.0 the strip gets 32.
        mTabstripNotice.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, mMetrics));
        mTabstripNotice.setIndicatorColor(getResources().getColor(
                R.color.colorPrimary));
        mTabstripNotice.setSelectedTextColor(getResources().getColor(
                R.color.colorPrimary));
        //背景为透明
        mTabstripNotice.setTabBackground(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class NotiPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.e(TAG, position+"被选中");
            // The listener is attached in initListener, before initData builds the list, so a
            // selection callback that arrives earlier is ignored instead of failing.
            if (mNoticePagerList != null) {
                ((NoticePager) mNoticePagerList.get(position)).initData();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class NoticePagerAdapter extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            //设置标题
            return mTabTitleArr[position];
        }

        @Override
        public int getCount() {
            return mTabTitleArr.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself, so the key object and the view
            // are compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NoticePager noticePager = (NoticePager) mNoticePagerList.get(position);
            // Each pager keeps a single root view, so destroyItem must remove it before it can be
            // added to the container again.
            container.addView(noticePager.mRootView);
            return noticePager.mRootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
