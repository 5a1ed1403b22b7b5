/*
 * Every screen that extends this class is added to BaseApplication's activity registry in onCreate
 * and removed in onDestroy. Subclasses must call through to super in both for the registry to stay
 * accurate.
 */
package com.syvonex.wisdomforparents.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syvonex.wisdomforparents.BaseApplication;

/**
 * Base of the app's screens: registers each one with BaseApplication while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getApplication().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getApplication().removeActivity(this);
    }
}
