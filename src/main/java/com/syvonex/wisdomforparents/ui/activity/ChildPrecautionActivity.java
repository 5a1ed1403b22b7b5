/*
 * Menu screen with three entries, each opening BadHabbitActivity with an "action" extra of 0, 1 or
 * 2 that picks which content to show, while the header back button closes the screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

public class ChildPrecautionActivity extends BaseActivity implements View.OnClickListener {

    private TextView textView_head_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_precaution);
        initViews();
    }

    private void initViews() {
        textView_head_text = (TextView) findViewById(R.id.head_text);
        textView_head_text.setText("不良习惯及病理防范");
        // INVISIBLE rather than GONE, so the search icon still takes its space in the header
        // layout.
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.linearLayout_badhabbit).setOnClickListener(this);
        findViewById(R.id.linearLayout_pathology).setOnClickListener(this);
        findViewById(R.id.linearLayout_irritability).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.linearLayout_badhabbit:
                goDetailActivity(0);
                break;
            case R.id.linearLayout_pathology:
                goDetailActivity(1);
                break;
            case R.id.linearLayout_irritability:
                goDetailActivity(2);
                break;
            default:
                break;
        }
    }

    /**
     * action is 0 for bad habits, 1 for pathology and 2 for irritability, matching the click cases
     * above; the detail screen is stacked, so back returns here.
     */
    private void goDetailActivity(int action) {

        Intent intent = new Intent(ChildPrecautionActivity.this, BadHabbitActivity.class);
        intent.putExtra("action", action);
        startActivity(intent);
    }
}
