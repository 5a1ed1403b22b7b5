/*
 * Lets the user tick classes from a list passed in, and returns the ticked ones to the caller.
 * initData reads the "class_list" extra and inflates one row per class into ll_class. On submit,
 * CheckClass walks the rows and maps each ticked row back to entities by its displayed name. The
 * activity then finishes with result code 3 and the matches under "class_list_check".
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.bean.Userinfo;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

import java.util.ArrayList;

public class SelectClassActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	private static final int check_class_list = 3;
	private ArrayList<Userinfo.DataEntity.ClassListEntity> mClass_list;
	private LinearLayout ll_class;
	private RelativeLayout mHead_back_action;
	private FrameLayout mFl_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mHead_back_action.setOnClickListener(this);
		mFl_submit.setOnClickListener(this);
	}

	private void initView() {
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		mHead_back_action = (RelativeLayout) findViewById(R.id.head_back_action);
		mFl_submit = (FrameLayout) findViewById(R.id.fl_submit);
	}

	private void initData() {
		// The extra must be present: without it mClass_list is null and the loop in
		// CheckClassState throws.
		mClass_list = (ArrayList<Userinfo.DataEntity.ClassListEntity>) getIntent().getSerializableExtra(
				"class_list");
		CheckClassState();
	}

	private void CheckClassState() {

		for (Userinfo.DataEntity.ClassListEntity classListEntity : mClass_list) {
			// Rows follow list order; each row's label text is the only link back to its entity.
			View view = View.inflate(this, R.layout.item_select, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_class_name);
			textView.setText(classListEntity.getName());
			ll_class.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			finish();
			break;
		case R.id.fl_submit:
			// The back button finishes without calling setResult.
			ArrayList<Userinfo.DataEntity.ClassListEntity> class_list_check = CheckClass();
			
			Intent intent = new Intent();
			intent.putExtra("class_list_check", class_list_check);
			setResult(check_class_list, intent);
			finish();
			break;
		default:
			break;
		}

	}

	private ArrayList<Userinfo.DataEntity.ClassListEntity> CheckClass() {
		ArrayList<Userinfo.DataEntity.ClassListEntity> class_list_check = new ArrayList<Userinfo.DataEntity.ClassListEntity>();

		int childCount = ll_class.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = ll_class.getChildAt(i);
			String class_name = ((TextView) childAt.findViewById(R.id.tv_class_name))
					.getText().toString();
			boolean isCheck = ((CheckBox) childAt.findViewById(R.id.cb_select))
					.isChecked();
			if (isCheck) {
				// Matching is by name: a ticked row adds every entity with that name. With two
				// classes sharing a name, ticking both rows returns four entries.
				for (Userinfo.DataEntity.ClassListEntity classListEntity : mClass_list) {
					if (class_name.equals(classListEntity.getName())) {
						class_list_check.add(classListEntity);
					}
				}
			}
		}
		return class_list_check;
	}
}
