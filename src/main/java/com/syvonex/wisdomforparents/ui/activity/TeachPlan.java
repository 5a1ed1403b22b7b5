/*
 * Shows the teaching-plan layout and adds no behaviour of its own.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

public class TeachPlan extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_plan);
    }
}
