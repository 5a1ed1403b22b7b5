/*
 * Builds one tab per category returned by the server. getDataFromServer sends fcode "qzxt" to the
 * material class list. On code 200 with non-null data, initServiceData creates a title and a
 * ParentPager for each category, keyed by the category's code, and then attaches the adapter and
 * the tab strip. Until that reply arrives the ViewPager has no adapter and shows no tabs. Each
 * pager loads its content through initData, the first one at once and the others whenever they are
 * selected. The search action opens EduResource.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ParentBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.pager.ParentPager;
import com.syvonex.wisdomforparents.ui.widget.PagerSlidingTabStrip;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ParentingActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = "Parent";
    /**
     * Parallel to mTitilArray: index i in both refers to the same category, and the adapter relies
     * on the two having equal length.
     */
    private ArrayList<ParentPager> mParentPagers;
    private TextView mHead_search_action;
    private ImageButton mHeadBackAction;
    private PagerSlidingTabStrip mTabstripParent;
    private DisplayMetrics mDisplayMetrics;
    private ViewPager mVpParent;
    /**
     * Uses the shared VolleyManager instance; it is not created per activity.
     */
    private VolleyManager volleyManager  = VolleyManager.getInstance();
    private ArrayList<ParentBean.ParentData> parentDataList;
    private String [] mTitilArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent);
        mDisplayMetrics = getResources().getDisplayMetrics();

        // initView has to run first because the response callback uses mVpParent and
        // mTabstripParent.
        initView();
        getDataFromServer();
    }

    private void getDataFromServer() {
        HashMap map = new HashMap<>();
        map.put("fcode","qzxt");

        volleyManager.getString(Constants.SERVER+Constants.MATERIALCLASSLIST,map, "Parenting", new NetResult<String>() {
            @Override
            public void onSucceed(String response) {
                Log.e(TAG, response);
                Gson gson = new Gson();
                // Gson returns null for an empty body, which is why the bean is checked before its
                // code is read.
                ParentBean parentBean = gson.fromJson(response, ParentBean.class);
                if (parentBean != null) {
                    int code = parentBean.code;
                    switch(code){
                        case 200:
                            parentDataList = parentBean.data;
                            // A missing data list leaves the screen without tabs; any code other
                            // than 200 does the same.
                            if(parentDataList != null){
                                initServiceData();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A network failure only shows a toast; no retry is made and the pager stays
                // empty.
                Toast.makeText(ParentingActivity.this,"获取数据失败，请检查网络连接",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化标题和数据
     *
     */
    private void initServiceData() {
        mParentPagers = new ArrayList<>();
        // For example, 3 categories give a 3-slot title array and pagers at indexes 0 to 2.
        mTitilArray = new String[parentDataList.size()];
        for (int i=0;i<parentDataList.size();i++){
            ParentBean.ParentData parentData = parentDataList.get(i);
            mTitilArray[i] = parentData.name;
            ParentPager parentPager = new ParentPager(this,parentData.code);
            // Since i always equals the current size, add(i, ...) appends.
            mParentPagers.add(i,parentPager);
        }

        mVpParent.setAdapter(new ParentPagerAdapter());
        //将viewpager 连接到tabstrip上
        mTabstripParent.setViewPager(mVpParent);
        //给第一个页面加载数据
        if (!mParentPagers.isEmpty()) {
            mParentPagers.get(0).initData();
        }
    }

    private void initView() {
        //初始化标题
        mHead_search_action = (TextView) findViewById(R.id.head_search_action);
        mHead_search_action.setOnClickListener(this);
        mHeadBackAction = (ImageButton) findViewById(R.id.head_back_action);
        mHeadBackAction.setOnClickListener(this);
        TextView headText = (TextView) findViewById(R.id.head_text);
        headText.setText("亲子学堂");
        //初始化实现界面效果
        mVpParent = (ViewPager) findViewById(R.id.vp_parent);
        mTabstripParent = (PagerSlidingTabStrip) findViewById(R.id.tabstrip_parent);
        mTabstripParent.setTextColor(Color.parseColor("#999999"));
        mTabstripParent.setShouldExpand(true);
        mTabstripParent.setDividerColor(Color.TRANSPARENT);
        mTabstripParent.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2f, mDisplayMetrics));
        mTabstripParent.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, mDisplayMetrics));
        // Converts 16sp to pixels with the scaled density; at a scaledDensity of 2.0 this passes
        // 32.
        mTabstripParent.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, mDisplayMetrics));
        mTabstripParent.setIndicatorColor(getResources().getColor(
                R.color.colorPrimary));
        mTabstripParent.setSelectedTextColor(getResources().getColor(
                R.color.colorPrimary));
        //背景为透明
        mTabstripParent.setTabBackground(0);
        mTabstripParent.setTabPaddingLeftRight(20);
        // The listener is attached before any adapter exists; the null check in onPageSelected
        // covers callbacks that arrive before the pagers are built.
        mTabstripParent.setOnPageChangeListener(new MyOnpagerChangerListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.head_search_action:
                Intent starter = new Intent(this, EduResource.class);
                startActivity(starter);
                break;
            default:
                break;
        }
    }

    private class MyOnpagerChangerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mParentPagers != null) {
                // Runs on every selection, so returning to a tab calls initData on its pager
                // again.
                mParentPagers.get(position).initData();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ParentPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitilArray[position];
        }

        @Override
        public int getCount() {
            return mTitilArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ParentPager parentPager = mParentPagers.get(position);
            // The pager's single root view is added here and removed in destroyItem, which allows
            // it to be added again later.
            container.addView(parentPager.mRootView);
            return parentPager.mRootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
