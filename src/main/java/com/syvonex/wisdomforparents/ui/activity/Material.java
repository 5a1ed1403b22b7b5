/*
 * Shows the activity_material layout with no logic of its own; all other setup comes from
 * BaseActivity.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

public class Material extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material);
		
	}

}
