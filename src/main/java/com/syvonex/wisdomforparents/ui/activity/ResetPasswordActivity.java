/*
 * Resets an account password through SMS verification in two steps. getCode checks the phone
 * number and requests a code. On code 200 it stores the returned session id as the cookie, locks
 * the phone field, unlocks the code and password fields and the submit button, and starts a
 * 60-second resend countdown. submit checks the inputs and posts them with the phone captured in
 * getCode and the createTime from mGetValcode, so it depends on a successful getCode; code 200
 * then closes the screen.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.GetValcode;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private VolleyManager mVolleyManager = VolleyManager.getInstance();

	private TextView textView_head_text, textView_getCode, textView_submit;

	private EditText editText_phone, editText_code, editText_newPassword,
			editText_repeatPassword;

	/**
	 * Set from every parsed reply to the code request; submit reads its createTime.
	 */
	private GetValcode mGetValcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		setviews();
	}

	private void setviews() {
		findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		textView_head_text = (TextView) findViewById(R.id.head_text);
		textView_head_text.setText("重置密码");

		textView_getCode = (TextView) findViewById(R.id.textView_getCode);
		textView_getCode.setOnClickListener(this);

		textView_submit = (TextView) findViewById(R.id.textView_submit);
		textView_submit.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it for submit to
		// start disabled until a code is sent.
		textView_submit.setClickable(false);

		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_code = (EditText) findViewById(R.id.editText_code);
		// The code and password fields stay disabled until a code request returns 200.
		editText_code.setEnabled(false);
		editText_newPassword = (EditText) findViewById(R.id.editText_newPassword);
		editText_repeatPassword = (EditText) findViewById(R.id.editText_repeatPassword);
		editText_newPassword.setEnabled(false);
		editText_repeatPassword.setEnabled(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			ResetPasswordActivity.this.finish();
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
	 * Captured in getCode and reused by submit; the phone field is disabled after success, so the
	 * number submitted is the one the code was sent to.
	 */
	private String phone;

	private void getCode() {
		// Disabled first so repeated taps cannot fire parallel requests; validation failures,
		// network failure and the listed error codes turn it back on.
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
			mMap.put("type", "2");
			mVolleyManager.getString(Constants.SERVER + Constants.SEND_MSG,
					mMap, "sendMsg_app.kq", new NetResult<String>() {

						@Override
						public void onFailure(VolleyError error) {
							textView_getCode.setClickable(true);
							Toast.makeText(ResetPasswordActivity.this,
									"无法获取验证码，请检查网络", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSucceed(String response) {
							Gson gson = new Gson();
							mGetValcode = gson.fromJson(response, GetValcode.class);
							// A null or non-numeric code makes parseInt throw and leaves -1, which
							// falls into the error cases and re-enables the button.
							int code = -1;
							try {
								code = Integer.parseInt(mGetValcode.getCode());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The server message is shown for every parsed reply, whatever its
							// code.
							Toast.makeText(ResetPasswordActivity.this,
									mGetValcode.getMsg(), Toast.LENGTH_SHORT)
									.show();
							switch (code) {
							case 200:
								// 保存会话 Cookie
								VolleyManager.getInstance().setCoolie(
										mGetValcode.getSessionId());
								textView_getCode.setText("已发送");
								// Stays unclickable; only the countdown's onFinish re-enables it
								// after 60 seconds.
								textView_getCode.setClickable(false);
								editText_code.setEnabled(true);
								editText_phone.setEnabled(false);
								textView_submit.setClickable(true);
								editText_newPassword.setEnabled(true);
								editText_repeatPassword.setEnabled(true);
								startTimeCount();
								break;
							case -1:
							case 500:
							case 503:
							case 504:
							case 417:
							case 404:
								textView_getCode.setClickable(true);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/*
	 * 倒计时计数器 60秒
	 */
	private void startTimeCount() {
		// Runs 60000 ms with 1000 ms ticks, showing whole seconds left by integer division; for
		// example, 45500 ms shows "45秒后重发".
		new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				textView_getCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}
			@Override
			public void onFinish() {
				textView_getCode.setText("获取验证码");
				textView_getCode.setClickable(true);
			}
		}.start();
	}

	/**
	 * Inside submit's callback a local int named code shadows this field.
	 */
	private String code, password;

	private void submit() {
		// Same pattern as getCode: disable first, restore on every failure path.
		textView_submit.setClickable(false);
		code = editText_code.getText().toString();
		password = editText_newPassword.getText().toString();
		String repeat = editText_repeatPassword.getText().toString();
		if (code.isEmpty()) {
			Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else if (password.isEmpty()) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else if (repeat.isEmpty()) {
			Toast.makeText(this, "请重复新密码", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else if (code.length() < 6) {
			Toast.makeText(this, "验证码的长度应为6位", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else if (password.length() < 6) {
			Toast.makeText(this, "密码长度应为6~16位", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else if (!password.equals(repeat)) {
			Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
			textView_submit.setClickable(true);
		} else {
			Map<String, String> mMap = new HashMap<String, String>();
			mMap.put("mobile", phone);
			mMap.put("valcode", code);
			mMap.put("newPassword", password);
			mMap.put("createTime", "" + mGetValcode.getCreateTime());
			mMap.put("requestForm", "1");
			mVolleyManager.postString(Constants.SERVER + Constants.RESET_PASSWORD, mMap,
					"resetTchPassword_app.kq", new NetResult<String>() {

						@Override
						public void onFailure(VolleyError error) {
							textView_submit.setClickable(true);
							Toast.makeText(ResetPasswordActivity.this,
									"请检查网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSucceed(String response) {
							// Re-enabled as soon as any reply arrives, before it is parsed.
							textView_submit.setClickable(true);
							Gson gson = new Gson();
							UpdatePassword mResult = gson.fromJson(response,
									UpdatePassword.class);
							int code = -1;
							try {
								code = Integer.parseInt(mResult.getCode());
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(ResetPasswordActivity.this,
									mResult.getMsg(), Toast.LENGTH_SHORT)
									.show();
							// 200 closes the screen; the listed error codes relabel the code
							// button "重新发送" and make it clickable so a fresh code can be
							// requested.
							switch (code) {
							case 200:
								ResetPasswordActivity.this.finish();
								break;
							case -1:
							case 500:
							case 503:
							case 504:
							case 417:
							case 404:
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

}
