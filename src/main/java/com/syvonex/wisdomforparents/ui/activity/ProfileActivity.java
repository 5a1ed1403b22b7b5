/*
 * Shows the current student's growth-record screen: name, age worked out from the birthdate, and
 * avatar. It also routes taps on its sections to other activities. getData requests the student
 * record by the id held in Constants. A reply with code 200 is stored in entity and in Constants,
 * then showData fills the views. The avatar and child-info screens are started for a result with
 * request code result_infoChanged. When one returns with "changed" set to true, getData runs again
 * and the screen is refreshed.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.StudentInfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 成长档案页面
 * 
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code shared by the avatar and child-info launches; onActivityResult compares against
	 * it to decide whether to reload.
	 */
	private static int result_infoChanged = 1;

	private TextView textView_head_text;// 标题
	private TextView textView_age;//年龄；
	private TextView textView_username;//名字；
	/**
	 * Null until the first reply with code 200; showData and calcAge dereference it, so they run
	 * only after that.
	 */
	private StudentInfo entity;
	private VolleyManager mVolleyManager = VolleyManager.getInstance();// 数据获取
	private CircleImageView imageView_userhead;//显示头像的控件
	private BitmapUtils mBitmapUtils;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setViews();
		getData();
	}

	/**
	 * 初始化控件并进行处理
	 */
	private void setViews() {
		textView_head_text = (TextView) findViewById(R.id.head_text);
		textView_head_text.setText("成长档案");
		findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back_action).setOnClickListener(this);
	
		findViewById(R.id.linearLayout_childprecaution).setOnClickListener(this);
		findViewById(R.id.linearLayout_childinfo).setOnClickListener(this);
		findViewById(R.id.linearLayout_childgrowthrecord).setOnClickListener(this);
		findViewById(R.id.linearLayout_childhobby).setOnClickListener(this);
		findViewById(R.id.linearLayout_liferecord).setOnClickListener(this);
		
		textView_username = (TextView) findViewById(R.id.textView_username);
		textView_age = (TextView) findViewById(R.id.textView_age);
		imageView_userhead = (CircleImageView) findViewById(R.id.imageView_userhead);
		imageView_userhead.setOnClickListener(this);
		
		// Created here, before getData is called, because showData uses it to load the avatar.
		mBitmapUtils = new BitmapUtils(this);//头像资源获取
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageView_userhead:
			intent.setClass(this, AvatarPickingActivity.class);
			// The picker gets action 9 and reports back through onActivityResult under the same
			// request code.
			intent.putExtra("action", 9);			
			startActivityForResult(intent, result_infoChanged);
			break;

		case R.id.head_back_action:
			finish();
			break;

		case R.id.linearLayout_childinfo:
			intent.setClass(this, ChildInfoActivity.class);
			startActivityForResult(intent, result_infoChanged);
			break;
		case R.id.linearLayout_childhobby:
			startActivity(new Intent(this, HobbyActivity.class));
			break;
		case R.id.linearLayout_childprecaution:
			startActivity(new Intent(this, ChildPrecautionActivity.class));
			break;
		case R.id.linearLayout_childgrowthrecord:
			startActivity(new Intent(this, AppraiseActivity.class));
			break;
		case R.id.linearLayout_liferecord:
			// Nothing to open until a student record has loaded.
			if (entity == null)
				break;
			intent = new Intent(this, LifeRecordActivity.class);
			// entity is assigned only on a 200 reply, so these values come from the last loaded
			// student record.
			intent.putExtra("stuName",entity.getData().getStuName());//姓名
			intent.putExtra("stuClass", entity.getData().getClsName());//班级
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 数据获取
	 */
	private void getData() {
		Map<String, String> mMap = new HashMap<String, String>();
		// The student id comes from the list entry kept in Constants, so that entry must be set
		// before this screen opens.
		mMap.put("stuId", Constants.getmStuListEntity().getStuId());
		mVolleyManager.getString(Constants.SERVER + "app/queryStudentInfoByid_app.kq",
				mMap, "queryStudentInfoByid_app.kq", new NetResult<String>() {

					@Override
					public void onFailure(VolleyError error) {
					}

					@Override
					public void onSucceed(String response) {// 请求成功
						Gson gson = new Gson();
						// Starting at -1 sends a reply without a numeric code to default, which
						// leaves entity and the views as they were. A null parse result from an
						// empty reply throws inside the try and is caught the same way.
						int code = -1;
						StudentInfo info = gson.fromJson(response, StudentInfo.class);
						try {
							code = Integer.parseInt(info.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						switch (code) {
						case 200:
							// Assigned before showData, which reads entity rather than info.
							entity = info;
							Constants.setStudentInfo(entity);
							showData();
							break;

						default:
							break;
						}
					}
				});

	}

	/**
	 * 数据展示
	 */
	private void showData() {
		// Marks every section clickable again once data is present.
		findViewById(R.id.linearLayout_childprecaution).setClickable(true);
		findViewById(R.id.linearLayout_childinfo).setClickable(true);
		findViewById(R.id.linearLayout_childgrowthrecord).setClickable(true);
		findViewById(R.id.linearLayout_childhobby).setClickable(true);
		findViewById(R.id.linearLayout_liferecord).setClickable(true);
		textView_username.setText(entity.getData().getStuName());
		textView_age.setText(calcAge());
		String imgUrl = entity.getData().getHeadImgUrl();
		if (imgUrl != null && !imgUrl.isEmpty()) {
			// substring(1) drops the first character of the stored path, e.g. "/img/a.jpg" loads
			// SERVER + "img/a.jpg".
			mBitmapUtils.display(imageView_userhead,
					Constants.SERVER + imgUrl.substring(1));
		} else {
			// Falls back to the app logo when the record has no avatar path.
			imageView_userhead.setImageResource(R.drawable.applogo);
		}
		
	}

	/**
	 * 计算年龄
	 */
	@SuppressLint("SimpleDateFormat")
	private String calcAge() {
		String age = "";
		// 根据出生日期计算年龄
		if (entity.getData().getBirthdate().length() == 0) {
			// An empty birthdate shows the same text as an unparsable one.
			age = "未填写生日";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			try {
				Date birthday = sdf.parse(entity.getData().getBirthdate());
				c.setTime(birthday);
				int fyear = c.get(Calendar.YEAR);
				int fmonth = c.get(Calendar.MONTH);
				int fday = c.get(Calendar.DAY_OF_MONTH);
				Date date = new Date();
				c.setTime(date);
				int syear = c.get(Calendar.YEAR);
				int smonth = c.get(Calendar.MONTH);
				int sday = c.get(Calendar.DAY_OF_MONTH);
				// Taken after c is set to today, so the borrowed days come from the current
				// month's length.
				int maxDaysOfThisMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				int year;
				int month;
				int day;
				// Calendar months are zero-based, but only differences are used. Example: birth
				// month index 3 day 25, now month index 5 day 10 in a 31-day month gives month
				// 5-3-1 = 1 and day 10-25+31 = 16.
				if (smonth > fmonth) {// 当前月份大于出生月份，年是年之差，月是月之差，日整理之，首先是看大的月份里是否够天减
					year = syear - fyear;
					if (sday >= fday) {// 直接计算天的差
						month = smonth - fmonth;
						day = sday - fday;
					} else {
						month = smonth - fmonth - 1;
						day = sday - fday + maxDaysOfThisMonth;
					}
				} else if ((smonth == fmonth) && (sday >= fday)) {// 月份一样，并且当前天数不小于出生天数，直接相减
					year = syear - fyear;
					month = smonth - fmonth;
					day = sday - fday;
				} else {
					// 借一年（12个月），天数不够时再借一个月，天数加上本月的天数
					year = syear - fyear -1;
					month = smonth - fmonth + 12;
					if (sday >= fday) {
						day = sday - fday;
					} else {
						month = month - 1;
						day = sday - fday + maxDaysOfThisMonth;
					}
				}
				age = year + "岁" + month + "个月" + day + "天";				
			} catch (ParseException e) {
				e.printStackTrace();
				age = "未填写生日";
			}
		}
		return age;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returning activity that sets no result intent gives null data, so nothing reloads.
		if (data != null) {
			if (requestCode == result_infoChanged
					&& data.getBooleanExtra("changed", false)) {
				getData();
			}
		}
	}
}
