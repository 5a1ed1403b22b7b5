/*
 * Binds, or changes, the parent's mobile number using an SMS verification code. The "action" extra
 * picks the mode. In first binding the number is prefilled from the login and locked; in modify
 * mode it can be edited. getCode checks the number is 11 characters and requests a code. On 200 it
 * keeps the reply in mGetValcode, enables submit and starts a 60-second resend countdown. submit
 * sends the typed code with that reply's createTime to the bind or modify endpoint. On success,
 * first binding stores the returned session id and opens UserinfoActivity; modify mode returns
 * RESULT_OK. The clickable flags on the two buttons block repeat taps while a request is pending.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.GetValcode;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号页面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private TextView textView_head_text;// 标题
	private EditText editText_phone, editText_code;
	private TextView textView_getCode, textView_submit;
	private VolleyManager mVolleyManager = VolleyManager.getInstance();// 数据获取
	/**
	 * Replaced on every parsed getCode reply. submit reads its createTime and is first made
	 * clickable only after a 200 reply.
	 */
	private GetValcode mGetValcode;
	private Login mlogin;
	/**
	 * phone holds the number read by the last getCode call, not the field's current text. submit
	 * sends and compares that value.
	 */
	private String phone, code;
	private final int ACTION_FIRST = 1;
	private final int ACTION_MODIFY = 2;
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Read before setviews, which picks the title from it; a missing extra means first
		// binding.
		action = getIntent().getIntExtra("action", ACTION_FIRST);
		setviews();
		mlogin = Constants.getLogin();
		phone = mlogin.getData().getMobileNum();
		// An empty number on the login leaves the field blank for the user to fill.
		if (phone.length() != 0) {
			editText_phone.setText(phone);
		}
		if (action == ACTION_FIRST) {
			// In first binding the field is locked, so the number sent is the one from the login.
			editText_phone.setEnabled(false);
		}
	}

	/**
	 * 初始化控件并进行设置
	 */
	private void setviews() {
		findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		textView_getCode = (TextView) findViewById(R.id.textView_getCode);
		textView_getCode.setOnClickListener(this);
		textView_submit = (TextView) findViewById(R.id.textView_submit);
		textView_submit.setOnClickListener(this);
		// Must come after setOnClickListener, which makes the view clickable again. Submit stays
		// disabled until a code has been sent.
		textView_submit.setClickable(false);
		textView_head_text = (TextView) findViewById(R.id.head_text);
		if (action == ACTION_FIRST) {
			textView_head_text.setText("绑定手机号");
		} else {
			textView_head_text.setText("更改绑定手机");
		}
		editText_phone = (EditText) findViewById(R.id.editText_phone);

		editText_code = (EditText) findViewById(R.id.editText_code);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			finish();
			break;

		case R.id.textView_getCode:
			getCode();
			break;
		case R.id.textView_submit:
			submit();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Disabled first to block double taps; each rejecting branch and each failure case turns
		// it back on.
		textView_getCode.setClickable(false);
		phone = editText_phone.getText().toString();
		if (phone.isEmpty()) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			textView_getCode.setClickable(true);
		} else if (phone.length() != 11) {
			Toast.makeText(this, "输入的手机号长度不正确", Toast.LENGTH_SHORT).show();
			textView_getCode.setClickable(true);
		} else {
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("mobile", phone);
			mMap.put("type", "0");
			mVolleyManager.getString(Constants.SERVER + Constants.SEND_MSG,
					mMap, "queryTeacherInfo_app.kq" ,new NetResult<String>() {

						@Override
						public void onFailure(VolleyError error) {
							textView_getCode.setClickable(true);
							Toast.makeText(RegisterActivity.this, "无法获取验证码，请检查网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSucceed(String response) {
							Gson gson = new Gson();
							// A missing or non-numeric code stays -1 and lands in the case that
							// re-enables the button.
							int code = -1;
							mGetValcode = gson.fromJson(response,
									GetValcode.class);
							try {
								code = Integer.parseInt(mGetValcode.getCode());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The server's message is shown for every parsed reply, before
							// branching on the code.
							Toast.makeText(RegisterActivity.this,
									mGetValcode.getMsg(), Toast.LENGTH_SHORT)
									.show();
							switch (code) {
							case 200:
								textView_getCode.setText("已发送");
								// Stays disabled; the countdown's onFinish turns it back on.
								textView_getCode.setClickable(false);
								editText_code.setEnabled(true);
								textView_submit.setClickable(true);
								startTimeCount();
								break;
							// These codes, including -1 from a failed parse, re-enable the button;
							// any other code leaves it disabled.
							case -1:
							case 404:
							case 417:
							case 500:
							case 503:
							case 504:
								textView_getCode.setClickable(true);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/**
	 * 开始计时
	 */
	private void startTimeCount() {
		// Runs 60000 ms with 1000 ms ticks; the label shows whole seconds by integer division,
		// e.g. 42500 ms shows 42.
		new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				textView_getCode
						.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			public void onFinish() {
				textView_getCode.setText("获取验证码");
				textView_getCode.setClickable(true);
			}
		}.start();
	}

	/**
	 * 提交验证信息
	 */
	private void submit() {
		// Same guard as getCode: disabled for the request and re-enabled on rejection, failure or
		// any reply.
		textView_submit.setClickable(false);
		code = editText_code.getText().toString();
		if (code.isEmpty()) {
			Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else if (action == ACTION_MODIFY
				&& phone.equals(Constants.getLogin().getData().getMobileNum())) {
			Toast.makeText(this, "输入的手机号与已绑定的手机号一致", Toast.LENGTH_SHORT)
					.show();
			textView_submit.setClickable(true);
		} else {
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("valcode", code);
			// The createTime from the code reply is sent with the typed code.
			mMap.put("createTime", mGetValcode.getCreateTime() + "");
			String url;
			// First binding sends "mobile" with the login's parentId as userId. Modify sends
			// "mobileNum" with the login's userId to a separate endpoint.
			if (action == ACTION_FIRST) {
				url = Constants.SERVER + Constants.BIND_MOBILE;
				mMap.put("LoginType", mlogin.getData().getLoginType() + "");
				mMap.put("mobile", phone);
				mMap.put("userId", mlogin.getData().getParentId());
			} else {
				url = Constants.SERVER + "app/modifyBindMobile_app.kq";
				mMap.put("mobileNum", phone);
				mMap.put("userId", mlogin.getData().getUserId());
			}
			mMap.put("requestForm", "1");
			mVolleyManager.postString(url, mMap, "bindMobile_app.kq", new NetResult<String>() {

				@Override
				public void onFailure(VolleyError error) {
					textView_submit.setClickable(true);
					Toast.makeText(RegisterActivity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSucceed(String response) {
					textView_submit.setClickable(true);
					Gson gson = new Gson();
					int code = -1;
					GetValcode mResult = gson.fromJson(response,
							GetValcode.class);
					try {
						code = Integer.parseInt(mResult.getCode());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 成功则获取session并跳转到完善个人信息界面
					Toast.makeText(RegisterActivity.this, mResult.getMsg(),
							Toast.LENGTH_SHORT).show();
					switch (code) {
					case 200:
						if (action == ACTION_FIRST) {
							// The reply's session id is handed to VolleyManager.setCoolie before
							// the profile screen opens.
							VolleyManager.getInstance().setCoolie(mResult.getSessionId());
							goUserinfo();
						} else {
							// RESULT_OK lets the caller tell a completed change from the
							// RESULT_CANCELED set on back.
							RegisterActivity.this.setResult(RESULT_OK);
							finish();
						}
						break;

					case -1:
					case 404:
					case 417:
					case 500:
					case 503:
					case 504:
						textView_getCode.setText("重新发送");
						textView_getCode.setClickable(true);
						break;

					default:
						break;
					}

				}
			});
		}

	}

	/**
	 * 跳转到完善信息页面
	 */
	private void goUserinfo() {
		Intent intent = new Intent();
		intent.setClass(this, UserinfoActivity.class);
		intent.putExtra("first", true);
		startActivity(intent);
		// Finished so that going back from the profile screen does not return here.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backAction finishes the activity, and the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回监听
	 */
	private void backAction() {
		// Any action value other than 1 or 2 does nothing here.
		if (action == ACTION_FIRST) {
			finish();
		} else if (action == ACTION_MODIFY) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
