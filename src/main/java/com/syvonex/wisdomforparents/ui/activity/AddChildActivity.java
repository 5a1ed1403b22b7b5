/*
 * Collects a new child's details and registers the child with the server. onCreate requests the
 * school's class list. Name, relation, gender, birthday and class are then gathered through the
 * input field and dialogs. checkInfo validates them before submit posts the form. Choosing one of
 * the six named relations also sets the gender and locks the gender field; only "other" (6) leaves
 * it open. On success every activity is closed and the login screen is shown.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.BaseApplication;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.AllClassBean;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.GenderDialog;
import com.syvonex.wisdomforparents.ui.view.ListViewRadioDialog1;
import com.syvonex.wisdomforparents.ui.view.RelationDialog;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加孩子
 */
public class AddChildActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnDismissListener, DatePickerDialog.OnDateSetListener{

	private TextView mHead_text;
	private EditText mTextView_name;
	private TextView mTextView_submit;
	private TextView mTextView_gender;
	private TextView mTextView_birthday;
	private TextView mTextView_class;
	private TextView mTextView_status;
	private Dialog mProgressDialog;
	private DatePickerDialog mDatePickerDialog;
	private GenderDialog mGenderDialog;
	private RelationDialog mRelationDialog;
	//已选择的日期
	private int mYear = 0;
	private int mMonth = 0;
	private int mDate = 0;
	//关系类型
	private int info_relation = -1;
	//性别
	private int gender;
	//生日
	private String birthday;
	/**
	 * Class list from the server; it stays null until a 200 reply arrives and is passed to the
	 * class dialog.
	 */
	private List<AllClassBean.DataEntity> mData;
	private String classId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child);
		initView();
		initData();
		initlistener();
	}

	private void initData() {
		
		mHead_text.setText("新增学生信息");
		Map<String, String> mMap = new HashMap<>();
		// The school id here comes from SPUtills, defaulting to an empty string, while submit
		// takes it from the login data.
		mMap.put("schoolId", (String) SPUtills.get(getApplicationContext(), "schoolId",""));
		VolleyManager.getInstance().postString(Constants.SERVER + "/app/queryClass_app.kq", mMap,
				 "queryTeacherInfo_app.kq", new NetResult<String>(){

					@Override
					public void onSucceed(String response) {
						Gson gson = new Gson();
						int code = -1;
						AllClassBean allClass = gson.fromJson(response, AllClassBean.class);
						try {
							// A missing or non-numeric code throws into the catch, leaving -1, so
							// the class list is not stored.
							code = Integer.parseInt(allClass.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						switch (code) {
						case 200:
							//保存班级列表
							setInfo(allClass);
							break;
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						Toast.makeText(AddChildActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void setInfo(AllClassBean allClass) {
		mData = allClass.getData();
		
	}

	private void initView() {
		mHead_text = (TextView) findViewById(R.id.head_text);
		mTextView_name = (EditText) findViewById(R.id.textView_name);
		mTextView_submit = (TextView) findViewById(R.id.textView_submit);
		mTextView_gender = (TextView) findViewById(R.id.textView_gender);
		mTextView_birthday = (TextView) findViewById(R.id.textView_birthday);
		mTextView_class = (TextView) findViewById(R.id.textView_class);
		mTextView_status = (TextView) findViewById(R.id.textView_status);
		// Not cancelable, so it stays up until a submit callback dismisses it.
		mProgressDialog = new Dialog(this, R.style.LoadingDialog);
		mProgressDialog.setContentView(R.layout.loadingdialog);
		mProgressDialog.setCancelable(false);
	}

	private void initlistener() {
		mTextView_gender.setOnClickListener(this);
		mTextView_birthday.setOnClickListener(this);
		mTextView_class.setOnClickListener(this);
		mTextView_status.setOnClickListener(this);
		mTextView_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_gender:
			//选择性别
			getGenderDialog();
			break;
		case R.id.textView_birthday:
			//选择生日
			showDatePicker();
			break;
		case R.id.textView_class:
			//选择班级
			showRadioDialog();
			break;
		case R.id.textView_status:
			//选择关系
			getRelationDialog();
			break;
		case R.id.textView_submit:
			//提交
			submit();
			break;
		}
	}

	private void submit() {
		if(checkInfo()){
			mProgressDialog.show();
			// Blocks repeat submissions while the request runs; both callbacks make the button
			// clickable again.
			mTextView_submit.setClickable(false);
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("schoolId",Constants.getLogin().getData().getSchoolId() );
			mMap.put("classId",classId );
			mMap.put("stuName",mTextView_name.getText().toString());
			mMap.put("parentId", Constants.getLogin().getData().getParentId());
			// Gender and relation are sent as decimal strings, for example "1" and "3".
			mMap.put("stuGender",gender+"" );
			mMap.put("stuBirthdate",birthday );
			mMap.put("relType",info_relation+"" );
			VolleyManager.getInstance().postString(
					Constants.SERVER+"app/parentAddStudent_app.kq", mMap, "parentAddStudent",
					new NetResult<String>() {

						@Override
						public void onFailure(
								VolleyError error) {
							mTextView_submit.setClickable(true);
							Toast.makeText(
									AddChildActivity.this,
									"提交失败，请检查网络后重试", Toast.LENGTH_SHORT)
									.show();
							mProgressDialog.dismiss();
						}

						@Override
						public void onSucceed(String response) {
							mTextView_submit.setClickable(true);
							Gson gson = new Gson();
							// A reply that is not JSON, is empty or has no numeric code leaves -1:
							// the failure toast below, and the dialog is dismissed.
							UpdatePassword result = null;
							int code = -1;
							try {
								result = gson.fromJson(response, UpdatePassword.class);
								code = Integer.parseInt(result.getCode());
							} catch (Exception e) {
								e.printStackTrace();
							}
							switch (code) {
							case 200:
								// On success every open activity is closed before the login screen
								// starts, so the new child is loaded on the next login.
								Toast.makeText(
										AddChildActivity.this,
										"信息提交成功，请重新登录", Toast.LENGTH_LONG).show();
								// 关闭所有当前存在的Activity
								BaseApplication.getApplication()
										.finishAllActivity();
								startActivity(new Intent(
										AddChildActivity.this,
										LoginActivity.class));
								break;
							default:
								// Shows the server's message when the parsed reply has one,
								// otherwise the generic network text.
								Toast.makeText(
										AddChildActivity.this,
										result == null || result.getMsg() == null
												? "提交失败，请检查网络后重试" : result.getMsg(),
										Toast.LENGTH_LONG).show();
								break;
							}
							mProgressDialog.dismiss();
						}
					});
		}
	}
	/**
	 * 检查填写的信息
	 * 
	 * @return
	 */
	private boolean checkInfo() {
		// Checks run in order, and only the first failure shows a toast. Class and birthday count
		// as chosen as soon as their text views hold any text.
		boolean tag = false;
		if(TextUtils.isEmpty(mTextView_name.getText().toString())){
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		}else if(info_relation < 0 || info_relation > 6){
			Toast.makeText(this, "请选择与宝宝的关系", Toast.LENGTH_SHORT).show();
		}else if(!(gender == 0 || gender == 1)){
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		}else if(mTextView_class.length() == 0){
			Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
		}else if(mTextView_birthday.length() == 0){
			Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
		}else{
			tag = true;
		}
		return tag;
	}
	private void getGenderDialog() {
		// The dialog is built once and reused, preset to the current gender; onDismiss reads the
		// choice back.
		if (mGenderDialog == null) {
			mGenderDialog = new GenderDialog(this,gender);
			mGenderDialog.setOnDismissListener(this);
		} else {
			mGenderDialog.setGender(gender);
		}
		mGenderDialog.show();
	}
	
	private void showDatePicker() {
		// mYear, mMonth and mDate are all 0 until a date is set, so the first opening receives
		// year 0 and month -1.
		mDatePickerDialog = new DatePickerDialog(this, this, mYear, mMonth-1, mDate);
		mDatePickerDialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Both reused dialogs share this listener, and it tells them apart by identity; whatever
		// the dialog reports when it closes replaces the stored value.
		if (dialog == mGenderDialog) {
			gender = mGenderDialog.getGender();
			setGenderText();
		} else if(dialog == mRelationDialog){
			info_relation = mRelationDialog.getResult();
			setRelationText();
		}
	}
	
	private void setRelationText() {
		String text;
		// Named relations fix the gender (for example, 3 gives "奶奶" and gender 1, shown as "女").
		// Any other value, including 6, resets gender to -1, so checkInfo then requires a gender
		// choice.
		switch (info_relation) {
		case 0:
			text = "爸爸";
			gender = 0;
			break;
		case 1:
			text = "妈妈";
			gender = 1;
			break;
		case 2:
			text = "爷爷";
			gender = 0;
			break;
		case 3:
			text = "奶奶";
			gender = 1;
			break;
		case 4:
			text = "外公";
			gender = 0;
			break;
		case 5:
			text = "外婆";
			gender = 1;
			break;
		default:
			text = "其他亲属";
			gender = -1;
			break;
		}
		mTextView_status.setText(text);
		setGenderText();
		// Only "other" keeps the gender field clickable; every named relation locks it to the
		// gender set above.
		if(info_relation == 6){
			mTextView_gender.setClickable(true);
		}else {
			mTextView_gender.setClickable(false);
		}
	}

	private void setGenderText() {
		String text;
		switch (gender) {
		case 1:
			text = "女";
			break;
		case 0:
			text = "男";
			break;
		default:
			text = "未设置";
			break;
		}
		mTextView_gender.setText(text);
	}
	/**
	 * 使用ListView的Dialog选择班级
	 */
	private void showRadioDialog() {
		// A new dialog is built on each click from mData, which is still null if the class list
		// has not loaded. Cancelling keeps the earlier selection.
		ListViewRadioDialog1 radioDialog = new ListViewRadioDialog1(
				this,mData);
		radioDialog
				.setOnConfirmLisetener(new ListViewRadioDialog1.OnConfirmListener() {

					@Override
					public void onConfirm(String id, String name) {
						classId = id;
						mTextView_class.setText(name);
					}

					@Override
					public void onCancel() {
					}
				});
		radioDialog.show();
	}
	
	private void getRelationDialog() {
		if (mRelationDialog == null) {
			mRelationDialog = new RelationDialog(this,info_relation);
			mRelationDialog.setOnDismissListener(this);
		} else {
			mRelationDialog.setRelation(info_relation);
		}
		mRelationDialog.show();
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
			mYear  =  year;
			// Stores the month as 1-based so the birthday string shows the calendar month number.
			mMonth = monthOfYear + 1;
			mDate = dayOfMonth;
			
			birthday = mYear+"-"+mMonth+"-"+mDate;
			mTextView_birthday.setText(birthday);
	}
}
