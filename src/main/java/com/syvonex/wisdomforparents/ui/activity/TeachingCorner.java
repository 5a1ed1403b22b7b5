/*
 * Teaching-corner screen with two pages in a ViewPager whose adapter builds the fragments. Two
 * IconButtons act as tabs. A click sets the chosen tab's text to 18sp at full opacity and the
 * other to 16sp at 0.6 opacity, moves the point indicator and switches the page. The pager starts
 * on page 1.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.adapter.TeachCornerPagerAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.IconButton;

/**
 * 教学园地页面
 */
public class TeachingCorner extends BaseActivity implements View.OnClickListener{

    private ImageButton backBtn;
    private IconButton synTeachBtn;
    private IconButton selfTeachBtn;
    private ViewPager viewPager;
    /**
     * Display metrics are read in initViews but no measurement uses them.
     */
    private DisplayMetrics dm;
    private TeachCornerPagerAdapter teachCornerPagerAdapter;
    private ImageView leftImage;
    /**
     * Point images under the two tabs; only one is visible after a tab click.
     */
    private ImageView rightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_corner);
        initViews();
    }

    private void initViews() {
        dm = getResources().getDisplayMetrics();
        backBtn = (ImageButton) findViewById(R.id.id_title_back);
        synTeachBtn = (IconButton) findViewById(R.id.id_syn_teach_btn);
        selfTeachBtn = (IconButton) findViewById(R.id.id_self_teach_btn);
        viewPager = (ViewPager) findViewById(R.id.id_teach_corner_viewPager);
        teachCornerPagerAdapter = new TeachCornerPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(teachCornerPagerAdapter);
        backBtn.setOnClickListener(this);
        synTeachBtn.setOnClickListener(this);
        selfTeachBtn.setOnClickListener(this);
        leftImage = (ImageView) findViewById(R.id.id_left_point);
        rightImage = (ImageView) findViewById(R.id.id_right_point);
        // Opens on the second page, the one the self-teaching tab selects.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_back:
                finish();
                break;
            case R.id.id_syn_teach_btn:
                // The left point marks page 0, the synchronised-teaching page.
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                synTeachBtn.setTextSize(18);
                synTeachBtn.setTextColor(Color.WHITE);
                synTeachBtn.setAlpha(1.0f);
                // Clears the other tab's compound drawables, and neither handler restores them
                // later.
                selfTeachBtn.setCompoundDrawables(null,null,null,null);
                selfTeachBtn.setTextSize(16);
                selfTeachBtn.setTextColor(Color.WHITE);
                selfTeachBtn.setAlpha(0.6f);
                // Page 0 matches this tab, and page 1 matches the self-teaching tab below.
                viewPager.setCurrentItem(0);
                break;
            case R.id.id_self_teach_btn:
                leftImage.setVisibility(View.INVISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                selfTeachBtn.setTextSize(18);
                selfTeachBtn.setTextColor(Color.WHITE);
                selfTeachBtn.setAlpha(1.0f);
                synTeachBtn.setCompoundDrawables(null,null,null,null);
                synTeachBtn.setTextSize(16);
                synTeachBtn.setTextColor(Color.WHITE);
                synTeachBtn.setAlpha(0.6f);
                viewPager.setCurrentItem(1);
                break;
            // Other ids cannot reach this handler, since only the three views above register it.
            default:
                break;
        }
    }

}
