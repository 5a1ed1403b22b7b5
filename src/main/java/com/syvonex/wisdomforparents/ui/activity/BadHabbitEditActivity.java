/*
 * A form for adding, editing or deleting one entry of a category for the current student. The
 * "action" extra picks the category, and the "type" extra picks the mode; edit mode also receives
 * the record's id and content. setViews uses these extras to build the title, prefill the text and
 * show or hide the delete button. Submit calls edit or add according to type, and delete works on
 * the received id. Each request parses the reply into UpdatePassword, reading only its code and
 * message. On code 200, returnResult reports RESULT_OK and closes the screen, which makes the list
 * screen fetch its data again.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 不良习惯的新增和编辑页面
 * 
 */
public class BadHabbitEditActivity extends BaseActivity implements
		View.OnClickListener {
	private VolleyManager mVolleyManager = VolleyManager.getInstance();
	private Dialog mProgressDialog;// 等待的圈圈
	private int action;// 0-不良习惯,1-病理防范,2-药物过敏
	/**
	 * Read in setViews; onClick uses it to choose between edit and add.
	 */
	private int type;// 1-表示添加，2-标示编辑
	private final int TYPE_EDIT = 2;
	/**
	 * Set only in edit mode and stays null when adding.
	 */
	private String itemId;
	private String content;
	private TextView head_text, textView_submit;
	private EditText editText_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bad_habbit_edit);
		initViews();
		// initViews must run first, because setViews writes into the views it looks up.
		setViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		head_text = (TextView) findViewById(R.id.head_text);
		textView_submit = (TextView) findViewById(R.id.textView_submit);
		textView_submit.setOnClickListener(this);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		findViewById(R.id.textView_delete).setOnClickListener(this);
		editText_input = (EditText) findViewById(R.id.editText_input);
		mProgressDialog = new Dialog(this, R.style.HollowDialog);
		mProgressDialog.setContentView(R.layout.loadingdialog);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * 初始化页面
	 */
	private void setViews() {
		StringBuilder title = new StringBuilder();
		textView_submit.setText("确定");
		action = getIntent().getIntExtra("action", 0);
		// A missing extra defaults to 1, which is add mode.
		type = getIntent().getIntExtra("type", 1);
		if (type == TYPE_EDIT) {
			itemId = getIntent().getStringExtra("id");
			content = getIntent().getStringExtra("content");
			// The delete button is visible only in edit mode, so delete is only reached when
			// itemId has been set from the extras.
			findViewById(R.id.textView_delete).setVisibility(View.VISIBLE);
			title.append("编辑");
			editText_input.setText(content);
		} else {
			title.append("添加");
			findViewById(R.id.textView_delete).setVisibility(View.GONE);
		}
		switch (action) {
		case 0:
			title.append("不良习惯");
			break;
		case 1:
			title.append("病理防范");
			break;
		case 2:
			title.append("药物过敏");
			break;
		default:
			break;
		}
		// The mode word comes first, then the category name; for example, type 2 with action 1
		// gives "编辑" followed by "病理防范".
		head_text.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			finish();
			break;
		case R.id.textView_submit:
			if (type == TYPE_EDIT) {
				edit();
			} else {
				add();
			}
			break;
		case R.id.textView_delete:
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加
	 */
	private void add() {
		// The text is trimmed, so input made only of whitespace returns silently with no request
		// and no message.
		String text = editText_input.getText().toString().trim();
		if (0 == text.length()) {
			return;
		}
		mProgressDialog.show();
		Map<String, String> mMap = new HashMap<String, String>();
		// Adding identifies the record by student and category; edit and delete send only the
		// record id.
		mMap.put("stuId", Constants.getmStuListEntity().getStuId());
		mMap.put("content", text);
		mMap.put("type", "" + action);
		mVolleyManager.postString(Constants.SERVER
				+ "app/addStuBadHabit_app.kq", mMap,
				"addStuBadHabit_app.kq", new NetResult<String>() {
					@Override
					public void onFailure(VolleyError error) {
						mProgressDialog.dismiss();
					}

					@Override
					public void onSucceed(String response) {
						mProgressDialog.dismiss();
						Gson gson = new Gson();
						UpdatePassword entity = gson.fromJson(response,
								UpdatePassword.class);
						// Stays -1 when the body parsed to null or the code is not a number.
						int code = -1;
						try {
							code = Integer.parseInt(entity.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// For any unlisted code the form stays open and no message is shown.
						switch (code) {
						case 200:
							// Success closes the form; the list screen then reloads instead of
							// inserting the new text itself.
							returnResult();
							break;
						case 404:
						case 417:
						case 503:
						case 504:
						case 500:
							Toast.makeText(BadHabbitEditActivity.this,
									entity.getMsg(), Toast.LENGTH_SHORT).show();
							break;
						case -1:
							// An empty body parses to no entity at all.
							Toast.makeText(BadHabbitEditActivity.this,
									entity == null ? "提交失败" : entity.getMsg(),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	/**
	 * 编辑
	 */
	private void edit() {
		String text = editText_input.getText().toString().trim();
		if (0 == text.length()) {
			return;
		}
		mProgressDialog.show();
		Map<String, String> mMap = new HashMap<String, String>();
		// Uses the id received from the list screen; the category is not sent because the id alone
		// names the record.
		mMap.put("id", itemId);
		mMap.put("content", text);
		// The endpoint path comes from Constants, while add and delete build their paths inline.
		mVolleyManager.postString(Constants.SERVER + Constants.UPDATESTUBADHABIT,
				mMap, "updateStuBadHabit_app.kq", new NetResult<String>() {
					@Override
					public void onFailure(VolleyError error) {
						mProgressDialog.dismiss();
					}

					@Override
					public void onSucceed(String response) {
						mProgressDialog.dismiss();
						Gson gson = new Gson();
						UpdatePassword entity = gson.fromJson(response,
								UpdatePassword.class);
						int code = -1;
						try {
							code = Integer.parseInt(entity.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The same code handling as add: 200 closes the form, the listed errors
						// show the server's message, and -1 uses a local fallback text.
						switch (code) {
						case 200:
							returnResult();
							break;
						case 404:
						case 417:
						case 503:
						case 504:
						case 500:
							Toast.makeText(BadHabbitEditActivity.this,
									entity.getMsg(), Toast.LENGTH_SHORT).show();
							break;
						case -1:
							// An empty body parses to no entity at all.
							Toast.makeText(BadHabbitEditActivity.this,
									entity == null ? "提交失败" : entity.getMsg(),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	/**
	 * 返回结果
	 */
	private void returnResult() {
		Intent intent = new Intent();
		// A non-null Intent with RESULT_OK meets either part of the list screen's refresh check.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 删除
	 */
	private void delete() {
		// The request is sent at once, with no confirmation step.
		mProgressDialog.show();
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("id", itemId);
		// Delete sends the id through getString, while add and edit use postString.
		mVolleyManager.getString(Constants.SERVER
				+ "app/delStuBadHabit_app.kq", mMap,
				"delStuBadHabit_app.kq", new NetResult<String>() {
					@Override
					public void onFailure(VolleyError error) {
						mProgressDialog.dismiss();
					}

					@Override
					public void onSucceed(String response) {
						mProgressDialog.dismiss();
						Gson gson = new Gson();
						UpdatePassword entity = gson.fromJson(response,
								UpdatePassword.class);
						int code = -1;
						try {
							code = Integer.parseInt(entity.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On success the form closes even though the deleted item was the one
						// being edited, and the list's refetch drops it.
						switch (code) {
						case 200:
							returnResult();
							break;
						case 404:
						case 417:
						case 503:
						case 504:
						case 500:
							Toast.makeText(BadHabbitEditActivity.this,
									entity.getMsg(), Toast.LENGTH_SHORT).show();
							break;
						case -1:
							// An empty body parses to no entity at all.
							Toast.makeText(BadHabbitEditActivity.this,
									entity == null ? "删除失败" : entity.getMsg(),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}
}
