/*
 * Builds a resource screen whose tabs come from the server. initViews wires the title bar and
 * creates an adapter over an empty fragment list, then initData posts a Volley request with a
 * fixed fcode parameter. On success the JSON is parsed with Gson into tab beans, one EduBaseFm is
 * appended per tab, and only then is the adapter attached to the pager and the tab strip styled
 * and bound. On failure only a log line is written and the pager gets no adapter. The right
 * title-bar button opens DownloadManagerActivity.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.EduTabBean;
import com.syvonex.wisdomforparents.model.bean.ResponseBean;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.EducatePagerAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.fragment.EduBaseFm;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;
import com.syvonex.wisdomforparents.ui.widget.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EduResource extends BaseActivity {


    private BaseTitleBar mBaseTitleBar;

    private DisplayMetrics dm;
    private PagerSlidingTabStrip educateTabs;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private ViewPager educatePager;
    /**
     * Shared with the adapter, which is built over this list before any tab exists; fragments are
     * appended to it in the response callback.
     */
    private List<EduBaseFm> mEduBaseFms = new ArrayList<>();
    private EducatePagerAdapter mEducatePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_resource);
        initViews();
        initData();
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        String url = null;
        map.put("fcode", "yezy");
        url = Constants.SERVER + Constants.MATERIALCLASSLIST;
        mVolleyManager.postString(url, map, "eduResource", new NetResult() {
            @Override
            public void onFailure(VolleyError error) {
                Log.e("demo_dev", "网络访问失败");
            }

            @Override
            public void onSucceed(Object response) {
                Log.d("demo_dev", "reponse ---->" + response.toString());

                Gson gson = new Gson();
                // An anonymous TypeToken subclass keeps the nested generic type so Gson builds a
                // ResponseBean holding a List of EduTabBean rather than raw maps.
                Type type = new TypeToken<ResponseBean<List<EduTabBean>>>() {
                }.getType();
                ResponseBean<List<EduTabBean>> responseBean = gson.fromJson(response.toString(), type);
                List<EduTabBean> tabs = responseBean.getData();
                Log.d("demo_dev", "tabs的长度为" + (tabs != null ? tabs.size() : 0));

                // A null or empty data list adds no fragments, but the adapter is still attached
                // and the strip bound, giving a pager with no pages.
                if (tabs != null && tabs.size() > 0) {
                    for (int i = 0; i < tabs.size(); i++) {
                        // Each fragment gets its tab's code and name; for example, a response with
                        // three tabs yields three fragments in server order.
                        EduBaseFm eduBaseFm = new EduBaseFm(tabs.get(i).getCode(), tabs.get(i).getName());
                        mEduBaseFms.add(eduBaseFm);
                    }
                }
                mEducatePagerAdapter.notifyDataSetChanged();
                dm = getResources().getDisplayMetrics();
                // The adapter is attached only after the list is filled, so the pager first sees
                // the full set of pages.
                educatePager.setAdapter(mEducatePagerAdapter);
                setTabsValue();
                educateTabs.setViewPager(educatePager);
            }
        });
    }

    private void initViews() {
        mBaseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_bar);
        mBaseTitleBar.setTitleName("育儿资源");
        mBaseTitleBar.setTitleTextColor(Color.parseColor("#FFFFFFFF"));
        mBaseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaseTitleBar.getRightBtn().setBackgroundResource(R.drawable.download_manager_btn);
        mBaseTitleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDownLoadManagePage();
            }
        });

        // Also read here at view setup; the success callback reads the metrics again before
        // styling the tabs.
        dm = getResources().getDisplayMetrics();
        educateTabs = (PagerSlidingTabStrip) findViewById(R.id.id_educate_res_tab);
        educatePager = (ViewPager) findViewById(R.id.id_educate_res_pager);
        mEducatePagerAdapter = new EducatePagerAdapter(getSupportFragmentManager(), mEduBaseFms);

    }

    private void goDownLoadManagePage() {
        Intent intent = new Intent();
        intent.setClass(this, DownloadManagerActivity.class);
        startActivity(intent);
    }


    /**
     * COMPLEX_UNIT_PX returns the value unchanged, so the underline stays 2 raw pixels while the
     * indicator scales; at density 3.0 the indicator becomes 12 px and the underline is still 2
     * px.
     */
    private void setTabsValue() {

        // 设置Tab是自动填充满屏幕的
        educateTabs.setTextColor(Color.parseColor("#999999"));
        educateTabs.setShouldExpand(true);

        // 设置Tab的分割线是透明的
        educateTabs.setDividerColor(0);

        // 设置Tab底部线的高度
        educateTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, dm));

        // 设置Tab Indicator的高度
        educateTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));

        // 设置Tab标题文字的大小
        educateTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));

        // 设置Tab Indicator的颜色
        educateTabs.setIndicatorColor(getResources().getColor(R.color.colorPrimary));

        // 设置选中Tab文字的颜色
        educateTabs.setSelectedTextColor(getResources().getColor(R.color.colorPrimary));

        // 取消点击Tab时的背景色
        educateTabs.setTabBackground(0);

        // The padding of 20 is passed without the applyDimension conversion used for the heights
        // above.
        educateTabs.setTabPaddingLeftRight(20);
    }


}
