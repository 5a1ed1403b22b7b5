/*
 * Teaching-corner menu with a title bar and two sync buttons. The back button closes the screen.
 * Both buttons only show a toast saying the feature is still being developed.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.BaseTitleBar;

/**
 * 教学园地
 */
public class TeachingCornerActivity extends BaseActivity implements View.OnClickListener{

    private Button syncPracticeBtn;
    private Button syncReviewBtn;
    private BaseTitleBar baseTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_corner_1);
        initViews();
    }

    private void initViews() {
        syncReviewBtn = (Button) findViewById(R.id.id_sync_review_btn);
        syncReviewBtn.setOnClickListener(this);
        syncPracticeBtn = (Button) findViewById(R.id.id_sync_practice_btn);
        syncPracticeBtn.setOnClickListener(this);
        baseTitleBar = (BaseTitleBar) findViewById(R.id.id_base_title_bar);
        // The left button of the shared title bar closes the screen, and its right button is made
        // visible.
        baseTitleBar.setTitleName(getString(R.string.title_activity_teaching_corner));
        baseTitleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitleBar.setRightBtnVisible(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both cases show the same toast and start no other screen.
            case R.id.id_sync_review_btn:
                Toast.makeText(this,"此功能进一步开发中...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.id_sync_practice_btn:
                Toast.makeText(this,"此功能进一步开发中...",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
