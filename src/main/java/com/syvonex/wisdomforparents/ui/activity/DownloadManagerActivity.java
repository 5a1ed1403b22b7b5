/*
 * Shows a four-tab download screen with a tab strip above a pager, where each page is a
 * DownloadManagerPager built from a fixed title array and a parallel key array. onCreate runs init
 * before initServiceData because the latter uses the views and display metrics that init looks up.
 * Page data loads lazily: page zero's initData runs once the adapter and strip are wired, and each
 * later selection calls initData on the chosen pager through the listener registered on the strip.
 * The header back button closes the activity.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read in init; setTabsProperty converts its dp and sp sizes to pixels with these metrics, so
     * they must be set before that call.
     */
    private DisplayMetrics mDm;
    private PagerSlidingTabStrip mDownloadManagerTabs;
    private ViewPager mViewPager;
    /**
     * One pager per title, in the same order as both string arrays; the adapter's count and
     * positions index this list.
     */
    private ArrayList<DownloadManagerPager> mDownloadManagerPagersList;
    private ImageButton mBack;
    /**
     * Parallel arrays: index i gives tab i its title and its pager's key, and the loop reads the
     * key array by the title array's length, so both must stay the same length.
     */
    private String[] mDownloadManagerArrs;
    private String[] mDownloadManagerArrs_pinyin;
    private VolleyManager volleyManager = VolleyManager.getInstance();
    private MyOnPagerChangeListener mMyOnPagerChangeListener = new MyOnPagerChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);

        init();

        initServiceData();
    }

    private void initServiceData() {

        mDownloadManagerPagersList = new ArrayList<>();

        mDownloadManagerArrs = new String[]{"视频", "音乐", "图片", "文档"};
        mDownloadManagerArrs_pinyin = new String[]{"shipin", "yinyue", "tupian", "wendang"};

        for (int i = 0; i < mDownloadManagerArrs.length; i++) {
            // The pager at index i gets key i, so reordering one array without the other pairs
            // titles with the wrong content.
            DownloadManagerPager downloadManagerPager = new DownloadManagerPager(this, mDownloadManagerArrs_pinyin[i]);
            mDownloadManagerPagersList.add(downloadManagerPager);
        }


        DownloadManagerPagerAdapter adapter = new DownloadManagerPagerAdapter();

        mViewPager.setAdapter(adapter);

        // The adapter is attached first so the strip is bound to a pager that already has its
        // pages and titles.
        mDownloadManagerTabs.setViewPager(mViewPager);


        initListener();


        // ViewPager does not call onPageSelected for the page shown at startup, so page zero's
        // data has to be loaded here explicitly.
        mDownloadManagerPagersList.get(0).initData();
    }

    private void initListener() {
        mBack.setOnClickListener(this);

        // The listener is set on the strip rather than directly on the pager, so page changes
        // reach MyOnPagerChangeListener through the strip.
        mDownloadManagerTabs.setOnPageChangeListener(mMyOnPagerChangeListener);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is registered with this listener; any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
        }
    }

    private void init() {

        mDm = getResources().getDisplayMetrics();

        mDownloadManagerTabs = (PagerSlidingTabStrip) findViewById(R.id.dm_tabs);
        mViewPager = (ViewPager) findViewById(R.id.dm_viewpager);
        ((TextView) findViewById(R.id.head_text)).setText("下载管理");
        mBack = (ImageButton) findViewById(R.id.head_back_action);
        // INVISIBLE hides the search action but keeps its space in the header layout.
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);


        setTabsProperty();

    }


    /**
     * Gives equal-width tabs with no dividers or tab background, and converts a 1 dp underline, 4
     * dp indicator and 16 sp text to pixels; at density 2.0 the underline becomes 2 px and the
     * indicator 8 px.
     */
    private void setTabsProperty() {
        mDownloadManagerTabs.setTextColor(Color.parseColor("#333333"));
        mDownloadManagerTabs.setShouldExpand(true);
        mDownloadManagerTabs.setDividerColor(0);
        mDownloadManagerTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mDm));
        mDownloadManagerTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mDm));
        mDownloadManagerTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mDm));
        mDownloadManagerTabs.setIndicatorColor(getResources().getColor(R.color.colorPrimary));
        mDownloadManagerTabs.setSelectedTextColor(getResources().getColor(R.color.colorPrimary));
        mDownloadManagerTabs.setTabBackground(0);

    }

    class DownloadManagerPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read by position from the title array, whose length matches the list size
            // built from it.
            return mDownloadManagerArrs[position];
        }

        @Override
        public int getCount() {
            return mDownloadManagerPagersList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are plain views, so the key object returned by instantiateItem is the view
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same pager objects are reused: a page's root view is added again whenever the
            // pager instantiates that position, and removed in destroyItem.
            DownloadManagerPager downloadManagerPager = mDownloadManagerPagersList.get(position);
            container.addView(downloadManagerPager.mRootView);
            return downloadManagerPager.mRootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // The null check covers a selection event arriving before initServiceData has built
            // the list.
            if (mDownloadManagerPagersList != null) {
                // Runs on every selection, including a return to a page already shown, so initData
                // is called again each time.
                mDownloadManagerPagersList.get(position).initData();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
