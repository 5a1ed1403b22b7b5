/*
 * Health-check screen with two pages, today and earlier, held in a NoScrollViewPager and switched
 * by two header tabs. onCreate binds the views, builds the fragment list and adapter, and then
 * sets the click listeners, in that order so that every listener finds a ready pager. Each tab
 * click moves a dot marker and the green highlight to its own side and pages to index 0 or 1. The
 * header shows today's month and day.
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
import com.syvonex.wisdomforparents.ui.fragment.HealthBeforeFragment;
import com.syvonex.wisdomforparents.ui.fragment.HealthTodayFragment;
import com.syvonex.wisdomforparents.ui.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthManageActivity extends BaseActivity implements View.OnClickListener{
    private NoScrollViewPager mViewPager;

    private RelativeLayout mRl_left;
    private RelativeLayout mRl_right;
    private ImageView mIv_lf_dian;
    private ImageView mIv_rt_dian;
    private ImageView mHead_back_action;
    private TextView mTv_left;
    private TextView mTv_right;
    private TextView mTv_date;

    private List<BaseFragment> mFragmentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_manage_1);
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
        Calendar calendar=Calendar.getInstance();
        int sys_day=calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1 below: in March it returns 2, and the label
        // reads 3月 followed by the day.
        int sys_month=calendar.get(Calendar.MONTH);
        mTv_date.setText((sys_month+1)+"月"+sys_day+"号");
        mFragmentList=new ArrayList<BaseFragment>();
        HealthTodayFragment healthManageFragmentToday=new HealthTodayFragment();
        HealthBeforeFragment healthManageFragmentBefore=new HealthBeforeFragment();
        // The order of adding fixes the page indexes: 0 is the today fragment, matching rl_left,
        // and 1 is the earlier one, matching rl_right.
        mFragmentList.add(healthManageFragmentToday);
        mFragmentList.add(healthManageFragmentBefore);
        mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
    }
    private void initListener() {
        mRl_left.setOnClickListener(this);
        mRl_right.setOnClickListener(this);
        mHead_back_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than these three fall through with nothing done.
        switch (view.getId()){
            case R.id.head_back_action:
                finish();
                break;
            case R.id.rl_left:
                mIv_lf_dian.setVisibility(View.VISIBLE);
                mIv_rt_dian.setVisibility(View.INVISIBLE);
                mTv_left.setTextColor(Color.rgb(0,204,102));
                mTv_right.setTextColor(Color.rgb(153,153,153));
                changeView(0);
                break;
            case R.id.rl_right:
                mIv_rt_dian.setVisibility(View.VISIBLE);
                mIv_lf_dian.setVisibility(View.INVISIBLE);
                mTv_right.setTextColor(Color.rgb(0,204,102));
                mTv_left.setTextColor(Color.rgb(153, 153, 153));
                changeView(1);
                break;
        }
    }
    /**
     * Animated page change; desTab must be 0 or 1, within the size of the fragment list.
     */
    private void changeView(int desTab) {
        mViewPager.setCurrentItem(desTab, true);
    }


    class MyFragmentAdapter extends FragmentStatePagerAdapter{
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
