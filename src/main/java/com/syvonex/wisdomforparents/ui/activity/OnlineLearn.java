/*
 * Shows the activity_online_learn layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

public class OnlineLearn extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_learn);
    }
}
