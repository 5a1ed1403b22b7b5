/*
 * Shows one student's abnormal health-check items as a list of name/value rows inside a scroll
 * view. initView binds the views. initData then picks the morning or evening header from the
 * dateState extra, pairs the two static arrays into HealthBean rows and attaches HealthAdapter.
 * setListViewHeightBasedOnChildren fixes the list's height to the sum of its rows, so the outer
 * ScrollView holds every row. The row values come from the fixed arrays, not from any request.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HealthDetailActivity extends BaseActivity implements View.OnClickListener{

    private static  String TAG = "healthdetailactivity";

    /**
     * Parallel to HealthState: index i names the item whose value is HealthState[i]. Both hold 12
     * entries and must keep the same length and order.
     */
    private static String[] HealthStateName = {"学号"	,"体温"	,"红眼"	,"腹泻"	,"指甲"	,"流涕"	,"皮疹"	,"喉炎"	,"咳嗽"	,"服药","带回","重点观察"};
    private static String[] HealthState = 	{"008923","37.2" 	,"无"	,"有"		,"无" 	,"无"		,"有"		,"无" 	,"有"		,"无"	,"无"	,"无"};


    private List<HealthBean> mHealthList;
    private ListView mListview;
    private ImageView mIv_head;
    private TextView mHead_text;
    private TextView mTv_dayornight;
    private TextView mTv_name;
    private ScrollView mScrollview;
    private ImageView mHead_search_action;
    private ImageView mHead_back_action;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        initView();
        initData();
    }

    private void initView() {
        mListview = (ListView) findViewById(R.id.listview);
        mIv_head = (ImageView) findViewById(R.id.iv_head);
        mHead_text = (TextView) findViewById(R.id.head_text);
        mTv_dayornight = (TextView) findViewById(R.id.tv_dayornight);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mScrollview = (ScrollView) findViewById(R.id.scrollview);
        mHead_search_action = (ImageView) findViewById(R.id.head_search_action);
        mHead_back_action = (ImageView) findViewById(R.id.head_back_action);
        mHead_search_action.setVisibility(View.INVISIBLE);//隐藏搜索按钮
        mScrollview.smoothScrollTo(0, 0);//从最顶部开始
    }

    private void initData() {
        // A missing extra defaults to 0, the morning case; any non-zero value gives the evening
        // header.
        int dateState=getIntent().getIntExtra("dateState",0);
        if(dateState==0){
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.sun_head);
            mIv_head.setImageBitmap(bitmap);
            mTv_dayornight.setText("晨检异常");
        }else {
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.night_head);
            mIv_head.setImageBitmap(bitmap);
            mTv_dayornight.setText("晚检异常");
        }

        mHead_text.setText("健康详细");
        mTv_name.setText(Constants.getmStuListEntity().getStuName());

        mHealthList=new ArrayList<>();
        // Loops over the name array, so HealthState must be at least as long.
        for(int i=0;i<HealthStateName.length;i++){
            HealthBean bean=new HealthBean();
            bean.stateName=HealthStateName[i];
            bean.state=HealthState[i];
            mHealthList.add(bean);
        }
        mListview.setAdapter(new HealthAdapter());
        // Must run after setAdapter, because it measures rows through the adapter; with no adapter
        // it does nothing.
        setListViewHeightBasedOnChildren(mListview);
        mHead_back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Measures each row with an unspecified size, sums the heights and adds one divider between
     * each pair of rows. E.g. 12 rows of 40px with a 1px divider give 480 + 11 = 491px, so the
     * ListView needs no scrolling of its own inside the ScrollView. Rows are requested with a null
     * convertView, so each call inflates every row again.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * One row of the list: an item name and its value as text.
     */
    private class HealthBean{
        public String stateName;
        public String state;

    }
    /**
     * Caches a row's two TextViews in the view's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder{
        public TextView tv_health_name;
        public TextView tv_health_state;

    }


    private class HealthAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mHealthList.size();
        }

        @Override
        public HealthBean getItem(int position) {
            return mHealthList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(HealthDetailActivity.this,R.layout.health_item,null);
                holder.tv_health_name=(TextView)convertView.findViewById(R.id.tv_health_name);
                holder.tv_health_state=(TextView)convertView.findViewById(R.id.tv_health_state);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            HealthBean healthBean=getItem(position);
            holder.tv_health_name.setText(healthBean.stateName);
            //  有、无、体温
            if("有".equals(healthBean.state)){
                holder.tv_health_state.setTextColor(Color.rgb(255,106,76));
                holder.tv_health_state.setText(healthBean.state);
            }else if("无".equals(healthBean.state)){
                holder.tv_health_state.setTextColor(Color.rgb(153,153,153));
                holder.tv_health_state.setText(healthBean.state);
            }else if("体温".equals(healthBean.stateName)){
                holder.tv_health_state.setTextColor(Color.rgb(0,204,102));
                holder.tv_health_state.setText(healthBean.state+"°C");
            }else {
                holder.tv_health_state.setTextColor(Color.rgb(153,153,153));
                holder.tv_health_state.setText(healthBean.state);
            }
            return convertView;
        }
    }
}
