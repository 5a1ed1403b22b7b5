/*
 * Secondary teaching-corner screen that fills its tabs from the server at runtime. initViews binds
 * the views and gives the adapter the empty teachCornerFms list, and initTab then requests the
 * subject categories. The reply is parsed with Gson, and one TeachCornerFm is made per category
 * except two excluded names. The adapter is then notified, and only after that is the tab strip
 * styled and bound to the pager. On a failed request or null data the pager stays empty and no
 * tabs are built.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.bean.SubBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.TeachConerPagerAdapter;
import com.syvonex.wisdomforparents.ui.fragment.TeachCornerFm;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.syvonex.wisdomforparents.ui.widget.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教学园地二级界面
 */
public class TeachingCornerClassNameActivity extends AppCompatActivity {

    private BaseTitleBar mBaseTitleBar;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private TeachConerPagerAdapter teachConerPagerAdapter;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * Starts empty and is filled once by the network callback; the adapter was given this same
     * list.
     */
    private List<TeachCornerFm> teachCornerFms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_corner_class_name);
        // Must come first: the callback in initTab uses the adapter, pager, tab strip and display
        // metrics set up here.
        initViews();
        initTab();
    }

    /**
     * 动态加载页面数据
     */
    private void initTab() {
        String url = Constants.SERVER + "/teachPlan/getTeachCategorys_app.kq";
        Map<String, String> map = new HashMap<>();
        map.put("type", "subject");
        // The foreign key is sent empty together with type "subject".
        map.put("fk", "");
        mVolleyManager.getString(url, map, "TeachingCornerClassNameActivity", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.d("appDebug", "网络请求失败");
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("appDebug", "response---->" + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<List<SubBean>>>(){}.getType();
                ResponseBean<List<SubBean>> responseBean = gson.fromJson(response.toString(),type);
                if (responseBean.getData() != null){ //数据不为空拼接进去
                    List<SubBean> tempSubBeans = responseBean.getData();
                    for (SubBean subBean : tempSubBeans) {
                        // Two categories are skipped by exact name, and every other name becomes a
                        // page in server order.
                        if (!subBean.getName().equals("魔力猴区角") && !subBean.getName().equals("奥尔夫音乐")) {
                            // Each page fragment is built from the category's pk and name.
                            TeachCornerFm teachCornerFm = new TeachCornerFm(subBean.getPk(), subBean.getName());
                            teachCornerFms.add(teachCornerFm);
                        }
                    }
                    // The list changed after the adapter was attached, so the adapter is notified
                    // before the tab strip reads it.
                    teachConerPagerAdapter.notifyDataSetChanged();
                    setTabValue();
                    // Binding after the data arrives makes the tab strip build one tab per loaded
                    // page rather than none.
                    mPagerSlidingTabStrip.setViewPager(mViewPager);
                }
            }
        });
    }

    /**
     * 设置tab的属性
     */
    private void setTabValue() {
        mPagerSlidingTabStrip.setTextColor(Color.parseColor("#999999"));
        mPagerSlidingTabStrip.setShouldExpand(true); //是否应该展开来填充屏幕
        mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT); // 设置tab之间分割线的颜色

        // The sizes become pixels using the screen density: the underline stays 2px, while the 4dp
        // indicator is 12px on a density-3 screen.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, dm));//设置底部线的高度
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));//设置Indicator的高度
        // 16sp follows the user's font scale as well as the density.
        mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));//设置字体的大小
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.colorPrimary)); // 设置Indicator的颜色
        mPagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.colorPrimary));
        mPagerSlidingTabStrip.setTabBackground(Color.TRANSPARENT); //设置tab的背景
        mPagerSlidingTabStrip.setTabPaddingLeftRight(10);
    }

    private void initViews() {
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_title_bar);
        mBaseTitleBar.setTitleName("教学园地");
        mBaseTitleBar.setRightBtnVisible(true);
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dm = getResources().getDisplayMetrics();
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_title_bar);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // The adapter starts with the empty list that initTab fills later.
        teachConerPagerAdapter = new TeachConerPagerAdapter(getSupportFragmentManager(), teachCornerFms);
        mViewPager.setAdapter(teachConerPagerAdapter);
    }
}
