/*
 * Settings screen with a title bar and two rows: the back action closes it, the password row opens
 * ModifyPasswordActivity and the version row opens VersionCheck, all routed through the one
 * onClick by view id.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

/**
 * 我的设置：修改密码、检查更新
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.head_text)).setText("我的设置");
        // INVISIBLE rather than GONE keeps the search action's space, so the title bar's layout
        // does not shift.
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        findViewById(R.id.linearLayout_password).setOnClickListener(this);
        findViewById(R.id.linearLayout_checkversion).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the three registered above falls through with no action.
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
            case R.id.linearLayout_password:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.linearLayout_checkversion:
                startActivity(new Intent(this, VersionCheck.class));
                break;
        }
    }
}
