/*
 * Shows the current student's entries for one of three categories, chosen by the "action" extra
 * (0, 1 or 2), as fetched from the server. getData sends the student id and category, parses the
 * reply with Gson and, on code 200, stores the list and passes it to showData. showData switches
 * between the list and a no-data panel. Tapping the add button or a row opens
 * BadHabbitEditActivity with the category and a mode flag. When that screen returns a result, the
 * list is fetched again.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.BadHabbit;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.adapter.TextDeleteAdapter;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 不良习惯/病理防范/药物过敏
 */
public class BadHabbitActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared VolleyManager instance that carries every request this screen makes.
	 */
	private VolleyManager mVolleyManager = VolleyManager.getInstance();
	private Dialog mProgressDialog;// 等待的圈圈
	private ListView mListView;
	/**
	 * Also sent to the server as the "type" parameter and passed on to the edit screen, so all
	 * three categories share this screen and its endpoints.
	 */
	private int action;// 0-不良习惯,1-病理防范,2-药物过敏
	private TextView textView_noData, textView_head_text;
	private RelativeLayout relativeLayout_noData;
	/**
	 * Replaced by each successful fetch; editItem reads rows by position from it, so it must be
	 * the same list the adapter is showing.
	 */
	private List<BadHabbit.DataEntity> mEntities;
	private TextDeleteAdapter mAdapter;
	/**
	 * Sent as the "type" extra; the edit screen treats 2 as edit and any other value as add.
	 */
	private final int TYPE_ADD = 1;
	private final int TYPE_EDIT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bad_habbit);
		// A missing extra falls back to category 0.
		action = getIntent().getIntExtra("action", 0);
		initViews();
		getData();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		textView_head_text = (TextView) findViewById(R.id.head_text);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		findViewById(R.id.imageView_add).setOnClickListener(this);
		relativeLayout_noData = (RelativeLayout) findViewById(R.id.relativeLayout_noData);
		textView_noData = (TextView) findViewById(R.id.textView_noData);
		// The name is appended to whatever text the layout already gives the no-data label; an
		// unknown action leaves both texts as the layout sets them.
		switch (action) {
		case 0:
			textView_head_text.setText("不良习惯");
			textView_noData.append("不良习惯");
			break;
		case 1:
			textView_head_text.setText("病理防范");
			textView_noData.append("病理防范");
			break;
		case 2:
			textView_head_text.setText("药物过敏");
			textView_noData.append("药物过敏");
			break;
		default:
			break;
		}
		// Not cancelable, so the back key cannot close it while a request is running; only the
		// request callbacks dismiss it.
		mProgressDialog = new Dialog(this, R.style.HollowDialog);
		mProgressDialog.setContentView(R.layout.loadingdialog);
		mProgressDialog.setCancelable(false);

		mListView = (ListView) findViewById(R.id.listView_text);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is used directly as an index into mEntities.
				editItem(position);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		mProgressDialog.show();
		Map<String, String> mMap = new HashMap<String, String>();
		// The student id comes from the entity currently held in Constants.
		mMap.put("stuId", Constants.getmStuListEntity().getStuId());
		// Converts the int to its string form, e.g. 2 becomes "2".
		mMap.put("type", "" + action);
		mVolleyManager.getString(Constants.SERVER
				+ "app/queryBadHabitByStuType_app.kq", mMap,
				"queryBadHabitByStuType_app.kq", new NetResult<String>() {
					@Override
					public void onFailure(VolleyError error) {
						mProgressDialog.dismiss();
					}

					@Override
					public void onSucceed(String response) {
						mProgressDialog.dismiss();
						Gson gson = new Gson();
						BadHabbit entity = gson.fromJson(response,
								BadHabbit.class);
						// Stays -1 if entity is null (the NullPointerException is caught) or if
						// the code is not numeric, so both cases reach case -1.
						int code = -1;
						try {
							code = Integer.parseInt(entity.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A code not listed here, e.g. 201, leaves the screen unchanged with no
						// message.
						switch (code) {
						case 200:
							mEntities = entity.getData();
							showData();
							break;
						case 404:
						case 417:
						case 503:
						case 504:
						case 500:
							Toast.makeText(BadHabbitActivity.this,
									entity.getMsg(), Toast.LENGTH_SHORT).show();
							break;
						case -1:
							// An empty body parses to no entity at all.
							Toast.makeText(BadHabbitActivity.this,
									entity == null ? "获取数据失败" : entity.getMsg(),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		if (mEntities.size() == 0) {
			relativeLayout_noData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			relativeLayout_noData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The adapter is built on the first non-empty result; later results go through
			// updateData, so the ListView keeps a single adapter.
			if (mAdapter == null) {
				mAdapter = new TextDeleteAdapter(this, mListView, mEntities);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateData(mEntities);
			}
		}
	}

	/**
	 * 新增项目
	 */
	private void addData() {
		Intent intent = new Intent(this, BadHabbitEditActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("type", TYPE_ADD);
		startActivityForResult(intent, TYPE_ADD);
	}

	/**
	 * 编辑项目
	 * 
	 * @param position
	 */
	private void editItem(int position) {
		Intent intent = new Intent(this, BadHabbitEditActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("type", TYPE_EDIT);
		intent.putExtra("position", position);
		// Both the content and the id go to the edit screen so that it can prefill the text and
		// name the record to update or delete.
		intent.putExtra("content", mEntities.get(position).getContent());
		intent.putExtra("id", mEntities.get(position).getId());
		// onActivityResult does not check requestCode, so results from add and from edit are
		// handled the same way.
		startActivityForResult(intent, TYPE_ADD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_add:
			addData();
			break;
		case R.id.head_back_action:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen's returnResult sets RESULT_OK with a non-null Intent, so the list
		// refetches after a save or delete; leaving by the back action returns no data and does
		// not refetch.
		if (data != null || resultCode == RESULT_OK) {
			getData();
		}
	}

}
