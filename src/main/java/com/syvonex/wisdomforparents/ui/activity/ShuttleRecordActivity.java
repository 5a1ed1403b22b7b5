/*
 * Shows a student's shuttle records on two pages, today and earlier days, under a header that
 * shows the current month and day. Two header tabs switch pages. On each click the tab's dot and
 * text colour are set first, and the pager is then moved. The pages are fragments kept in a list
 * that the inner adapter reads by position.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.base.BaseFragment;
import com.syvonex.wisdomforparents.ui.fragment.ShuttleBeforeFragment;
import com.syvonex.wisdomforparents.ui.fragment.ShuttleTodayFragment;
import com.syvonex.wisdomforparents.ui.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Page 0 is today's record and page 1 is earlier records, and the tab handlers depend on this
 * order.
 */
public class ShuttleRecordActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager mViewPager;
    private RelativeLayout mRl_left, mRl_right;
    private ImageView mIv_lf_dian, mIv_rt_dian, mHead_back_action;
    private TextView mTv_left, mTv_right, mTv_date;
    /**
     * The adapter's only data; its order sets the page indices.
     */
    private List<BaseFragment> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_record);
        // Views are bound first, because initData writes to the date label and initListener
        // attaches to the tabs.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        mRl_left = (RelativeLayout) findViewById(R.id.rl_left);
        mRl_right = (RelativeLayout) findViewById(R.id.rl_right);
        mIv_lf_dian = (ImageView) findViewById(R.id.iv_lf_dian);
        mIv_rt_dian = (ImageView) findViewById(R.id.iv_rt_dian);
        mHead_back_action = (ImageView) findViewById(R.id.head_back_action);
        mTv_left = (TextView) findViewById(R.id.tv_left);
        mTv_right = (TextView) findViewById(R.id.tv_right);
        mTv_date = (TextView) findViewById(R.id.tv_date);
    }

    private void initData() {
        // 设置当前时间
        Calendar c = Calendar.getInstance();
        int sys_day = c.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence the +1 below: in March it returns 2 and the label
        // shows 3月.
        int sys_month = c.get(Calendar.MONTH);
        mTv_date.setText((sys_month + 1) + "月" + sys_day + "号");

        // 添加两页
        mFragmentList = new ArrayList<>();
        ShuttleTodayFragment todayFragment = new ShuttleTodayFragment();
        ShuttleBeforeFragment beforeFragment = new ShuttleBeforeFragment();
        mFragmentList.add(todayFragment);
        // Added in the order that matches tab indices 0 and 1.
        mFragmentList.add(beforeFragment);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
    }

    private void initListener() {
        mRl_left.setOnClickListener(this);
        mRl_right.setOnClickListener(this);
        mHead_back_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.rl_left:
                // The selected tab gets a visible dot and green text, rgb(0,204,102), and the
                // other tab gets a hidden dot and grey text, rgb(153,153,153).
                mIv_lf_dian.setVisibility(View.VISIBLE);
                mIv_rt_dian.setVisibility(View.INVISIBLE);
                mTv_left.setTextColor(Color.rgb(0, 204, 102));
                mTv_right.setTextColor(Color.rgb(153, 153, 153));
                changeView(0);
                break;
            case R.id.rl_right:
                mIv_rt_dian.setVisibility(View.VISIBLE);
                mIv_lf_dian.setVisibility(View.INVISIBLE);
                mTv_right.setTextColor(Color.rgb(0, 204, 102));
                mTv_left.setTextColor(Color.rgb(153, 153, 153));
                changeView(1);
                break;
        }
    }

    private void changeView(int desTab) {
        // Scrolls to the page with animation; desTab is only ever 0 or 1 here.
        mViewPager.setCurrentItem(desTab, true);
    }

    /**
     * Serves the prebuilt fragments from mFragmentList instead of creating new ones per position.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
