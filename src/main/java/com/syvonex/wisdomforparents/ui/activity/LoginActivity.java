/*
 * Drives the parent login screen: on creation it starts the IM SDK, wires the views and, if an
 * auto-login record saved within the last seven days exists, submits the stored username and
 * password with no input from the user. Users log in either with username and password, or with a
 * phone number plus an SMS code from getCode, which keeps the session id and the GetValcode whose
 * createTime checkInfo later sends. checkInfo posts the credentials, saves the response and, on
 * success, sets the session cookie, stores auto-login data if the box is checked, then loads
 * children before opening the main screen or a phone-binding dialog. Code -2 opens the fill-info
 * dialog instead, and the shared action field tells the dialog's confirm button where to go.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.IM.SDKHelper;
import com.syvonex.wisdomforparents.IM.utils.Foreground;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.GetValcode;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Dialog mDialog, mProgressDialog;
	private TextView textView_login, textView_getCode, dialogTitle,mTv_check;
	private RadioGroup radioGroup_logintype;
	private LinearLayout linearLayout_input, linearLayout_code;
	private EditText editText_phone, editText_code, editText_user,
			editText_password;
	/**
	 * phoneGotCode is the number that last received a code, and login compares the phone field
	 * against it; string_user and string_password are filled either from the input fields or from
	 * stored preferences before checkInfo runs.
	 */
	private String phoneGotCode, string_user, string_password;
	private SDKHelper helper;
	private static final int GO_MAIN = 101;
	private static final int GO_REGISTER = 202;
	private static final int GO_RESET = 303;
	private static final int GO_ACTIVATION = 404;
	/**
	 * Set by register or activate just before mDialog is shown, and read when the dialog's confirm
	 * button is pressed.
	 */
	private int action;
	/**
	 * Only assigned when a code request gets a response; the code-login branch of checkInfo reads
	 * its createTime.
	 */
	private GetValcode mGetValcode;
	/**
	 * Becomes true only after a send returns 200; login refuses code login while it is false.
	 */
	private boolean sentCode = false;
	private VolleyManager mVolleyManager = VolleyManager.getInstance();
	private String serverUrl;
	private CheckBox mCheckBox;
	private String autoLogin_checked, autoLogin_time;
	/**
	 * Created once with the activity, so getTimeInMillis returns the time of creation, both for
	 * the expiry check and for the saved auto-login timestamp.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Order matters: checkLoginInfo may call clearInfo or checkInfo, which use views, dialogs
		// and the radio group that initViews must set up first.
		onIMInitSDK();
		initViews();
		checkLoginInfo();
	}

	private void initViews() {
		textView_login = (TextView) findViewById(R.id.textView_login);
		mTv_check = (TextView) findViewById(R.id.tv_check);
		mTv_check.setText("V"+ getVersionName(this));
		textView_login.setOnClickListener(this);
		editText_phone = (EditText) findViewById(R.id.editText_phone);
		editText_code = (EditText) findViewById(R.id.editText_code);
		textView_getCode = (TextView) findViewById(R.id.textView_getCode);
		textView_getCode.setOnClickListener(this);
		findViewById(R.id.textView_forgetPassword).setOnClickListener(this);
		editText_user = (EditText) findViewById(R.id.editText_user);
		editText_password = (EditText) findViewById(R.id.editText_password);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox_autoLogin);
		textView_login = (TextView) findViewById(R.id.textView_login);
		textView_login.setOnClickListener(this);
		// One dialog serves both the phone-binding and the fill-info prompts; only its title and
		// the action field differ.
		mDialog = new Dialog(this, R.style.no_title_dialog);
		mDialog.setContentView(R.layout.dialog_register);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		mDialog.findViewById(R.id.button_cancel).setOnClickListener(this);
		mDialog.findViewById(R.id.button_confirm).setOnClickListener(this);
		dialogTitle = (TextView) mDialog.findViewById(R.id.dialog_title);
		editText_password
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean result = false;
						switch (actionId) {
						// Pressing the keyboard's Go action on the password field runs the same
						// validation and request as the login button.
						case EditorInfo.IME_ACTION_GO:
							login();
							result = true;
							break;
						default:
							break;
						}
						return result;
					}
				});
		// Cannot be cancelled, so it stays up until one of checkInfo's callbacks dismisses it.
		mProgressDialog = new Dialog(this, R.style.LoadingDialog);
		mProgressDialog.setContentView(R.layout.loadingdialog);
		mProgressDialog.setCancelable(false);
		linearLayout_input = (LinearLayout) findViewById(R.id.linearLayout_input);
		linearLayout_code = (LinearLayout) findViewById(R.id.linearLayout_code);
		radioGroup_logintype = (RadioGroup) findViewById(R.id.radioGroup_logintype);
		radioGroup_logintype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Password mode shows the username/password inputs, the auto-login box and
						// the forgot-password link; code mode hides all three, so auto-login can
						// only be turned on from password mode.
						switch (checkedId) {
						case R.id.radioButton_password:
							linearLayout_input.setVisibility(View.VISIBLE);
							linearLayout_code.setVisibility(View.GONE);
							mCheckBox.setVisibility(View.VISIBLE);
							findViewById(R.id.textView_forgetPassword)
									.setVisibility(View.VISIBLE);
							break;
						case R.id.radioButton_code:
							linearLayout_input.setVisibility(View.GONE);
							linearLayout_code.setVisibility(View.VISIBLE);
							mCheckBox.setVisibility(View.INVISIBLE);
							findViewById(R.id.textView_forgetPassword)
									.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
						}
					}
				});

	}

	private void onIMInitSDK() {
		// The null check keeps the SDK from being started twice by the same activity instance.
		if (helper == null) {
			Foreground.init(getApplication());
			helper = new SDKHelper();
			helper.init(getApplicationContext());
		}
	}

	/**
	 * 初次登录保存密码，一周内有效
	 */
	private void checkLoginInfo() {
		autoLogin_checked = SPUtills.get(getApplicationContext(),
				"autoLogin_checked", "false").toString();
		// Any stored value other than exactly "true", including the default "false", wipes the
		// saved credentials.
		if (!autoLogin_checked.equals("true")) {
			clearInfo();
		} else {
			autoLogin_time = SPUtills.get(getApplicationContext(),
					"autoLogin_time", "").toString();
			try {
				// An empty or non-numeric timestamp makes BigDecimal throw, and the catch below
				// treats that as expired.
				BigDecimal bd_auto = new BigDecimal(autoLogin_time);
				BigDecimal bd_now = new BigDecimal(
						mCalendar.getTimeInMillis());
				BigDecimal bd_duration = BigDecimal.valueOf(604800000L);
				// compareTo returns -1 only when elapsed time is under 604800000 ms (7 × 24 × 3600
				// × 1000). Example: saved at 1,000,000 and now 605,800,000 gives a difference of
				// exactly 604,800,000, which is not -1, so the data is cleared.
				if (bd_now.subtract(bd_auto).compareTo(bd_duration) != -1) {
					clearInfo();
					return;
				}
			} catch (Exception e) {
				clearInfo();
				return;
			}
			string_user = SPUtills.get(getApplicationContext(), "username", "")
					.toString();
			string_password = SPUtills.get(getApplicationContext(),
					"autoLogin_password", "").toString();
			// Submits the stored credentials without a button press; the request type still comes
			// from whichever radio button is checked.
			checkInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// button_cancel and button_confirm live in mDialog, not in the activity layout.
		switch (v.getId()) {
		case R.id.textView_getCode:
			getCode();
			break;
		case R.id.textView_forgetPassword:
			switchActivity(GO_RESET);
			break;
		case R.id.textView_login:
			login();
			break;
		case R.id.button_cancel:
			mDialog.dismiss();
			break;
		case R.id.button_confirm:
			mDialog.dismiss();
			switchActivity(action);
			break;
		default:
			break;
		}
	}

	/**
	 * An unknown action returns without starting anything. Only GO_MAIN finishes this screen, so
	 * back from register, reset or fill-info returns here.
	 */
	private void switchActivity(int action) {
		Intent intent = new Intent();
		switch (action) {
		case GO_MAIN:
			intent.setClass(this, MainActivity.class);
			break;
		case GO_REGISTER:
			intent.setClass(this, RegisterActivity.class);
			intent.putExtra("action", 1);
			break;
		case GO_RESET:
			intent.setClass(this, ResetPasswordActivity.class);
			break;
		case GO_ACTIVATION:
			intent.setClass(this, FillInfoActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
		if (action == GO_MAIN) {
			finish();
		}
	}

	private void getCode() {
		// Disabled at once to stop repeat taps; each validation failure and error path turns it
		// back on.
		textView_getCode.setClickable(false);
		final String phone = editText_phone.getText().toString();
		if (phone.isEmpty()) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			textView_getCode.setClickable(true);
			return;
		} else if (phone.length() != 11) {
			Toast.makeText(this, "输入的手机号长度不正确", Toast.LENGTH_SHORT).show();
			textView_getCode.setClickable(true);
			return;
		}
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("mobile", phone);
		mMap.put("type", "1");
		mVolleyManager.getString(Constants.SERVER + Constants.SEND_MSG, mMap,
				"sendMsg_app.kq", new NetResult<String>() {

					@Override
					public void onFailure(VolleyError error) {
						textView_getCode.setClickable(true);
						Toast.makeText(LoginActivity.this, "无法获取验证码，请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSucceed(String response) {
						Gson gson = new Gson();
						// Stays -1 if the code is missing or not numeric, which falls into the
						// case -1 branch below.
						int code = -1;
						mGetValcode = gson.fromJson(response, GetValcode.class);
						try {
							code = Integer.parseInt(mGetValcode.getCode());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The server's message is shown for every code, including failures.
						Toast.makeText(LoginActivity.this,
								mGetValcode.getMsg(), Toast.LENGTH_SHORT)
								.show();
						switch (code) {
						case 200:// 发送成功
							// The session id from this response becomes the Volley cookie, so the
							// later code-login request runs in the session that issued the code.
							VolleyManager.getInstance().setCoolie(
									mGetValcode.getSessionId());
							sentCode = true;
							textView_getCode.setText("已发送");
							// Stays disabled until the countdown's onFinish turns it back on.
							textView_getCode.setClickable(false);
							editText_code.setEnabled(true);
							/** 验证码60s间隔 */
							startTimeCount();
							// Records the number captured when the request was sent, not what the
							// field holds now.
							phoneGotCode = phone;
							break;
						case 500:
						case 503:
						case 504:
							textView_getCode.setClickable(true);
							break;
						case 417:
							textView_getCode.setClickable(true);
							break;
						case 404:
							textView_getCode.setClickable(true);
							break;
						case -1:// 状态码解析失败
							textView_getCode.setClickable(true);
							break;
						default:
							break;
						}
					}
				});

	}

	private void login() {
		// Same guard as in getCode: disabled now, re-enabled on every early return and in both
		// request callbacks.
		textView_login.setClickable(false);
		if (radioGroup_logintype.getCheckedRadioButtonId() == R.id.radioButton_password) {
			string_user = editText_user.getText().toString();
			if (string_user.isEmpty()) {
				Toast.makeText(this, "请输入用户名/手机号", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			}
			string_password = editText_password.getText().toString();
			if (string_password.isEmpty()) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			} else if (string_password.length() < 6) {
				Toast.makeText(this, "密码长度应为6~16位", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			}
		} else {// 验证码登录
			String phone = editText_phone.getText().toString();
			if (phone.isEmpty()) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			} else if (phone.length() != 11) {
				Toast.makeText(this, "输入的手机号长度不正确", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			} else if (sentCode && !phone.equals(phoneGotCode)) {
				Toast.makeText(this, "请重新获取验证码", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				sentCode = false;
				return;
			} else if (!sentCode) {
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			}
			string_password = editText_password.getText().toString();
			if (editText_code.getText().toString().isEmpty()) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			} else if (editText_code.length() < 6) {
				Toast.makeText(this, "验证码长度应为6位", Toast.LENGTH_SHORT).show();
				textView_login.setClickable(true);
				return;
			}

		}
		checkInfo();
	}

	private void checkInfo() {
		mProgressDialog.show();
		Map<String, String> mMap = new HashMap<String, String>();
		// Read again here rather than passed in, because auto-login from checkLoginInfo also
		// reaches this method.
		boolean loginType = (radioGroup_logintype.getCheckedRadioButtonId() == R.id.radioButton_password) ? true
				: false;
		/** 按登录方式组装请求参数 */
		String loginUrlByType;
		if (loginType) {
			mMap.put("username", string_user);// userName 用户名
			mMap.put("password", string_password);// password 密码
			loginUrlByType = "tchLogin_app.kq";
		} else {
			mMap.put("mobileNum", editText_phone.getText().toString());
			mMap.put("valcode", editText_code.getText().toString());
			// Safe to dereference only because login requires sentCode, which is set in the same
			// branch that assigns mGetValcode.
			mMap.put("createTime", mGetValcode.getCreateTime() + "");
			loginUrlByType = Constants.LOGINBYVALCODE;
		}
		serverUrl = Constants.SERVER;
		mMap.put("requestForm", "1");
		mVolleyManager.postString(serverUrl + loginUrlByType, mMap, "Login",
				new NetResult<String>() {

					@Override
					public void onFailure(VolleyError error) {
						Toast.makeText(LoginActivity.this, "无法连接到服务器",
								Toast.LENGTH_SHORT).show();
						textView_login.setClickable(true);
						// A network failure also wipes the saved auto-login data, so a failed
						// auto-login leads to a manual login next time.
						clearInfo();
						mProgressDialog.dismiss();
					}

					@Override
					public void onSucceed(String response) {
						textView_login.setClickable(true);
						mProgressDialog.dismiss();
						// The raw response is saved before parsing, whatever code it carries.
						SPUtills.saveLogin(LoginActivity.this, response);
						Gson gson = new Gson();
						Login login = gson.fromJson(response, Login.class);
						Toast.makeText(LoginActivity.this, login.getMsg(),
								Toast.LENGTH_SHORT).show();
						// 200 is a full login, -2 means the account still needs its details filled
						// in, and every other code clears the saved credentials.
						int code = login.getCode();
						switch (code) {
						case 200:
							/** 判断是教师账户还是家长账号 */
							if (login.getData().getParentId() != null && 
						    login.getData().getParentId().isEmpty()) {
								Toast.makeText(LoginActivity.this,"教师用户请使用智慧家园（教师端）登录",
										Toast.LENGTH_SHORT).show();
								clearInfo();
								return;
							}
							// The login session id replaces the one set during code sending, and
							// it is also kept in preferences with the school id for later screens.
							VolleyManager.getInstance().setCoolie(
									login.getSessionId());
							
							SPUtills.put(getApplicationContext(), "schoolId", login.getData().getSchoolId());
							
							SPUtills.put(getApplicationContext(), "sessionId",
									login.getSessionId());
							Constants.setLogin(login);
							// Runs after the session is established so later OkHttpUtils requests
							// go through a client with a persistent cookie jar.
							initOkHttps();
							/** 保存密码，设置checked */
							if (mCheckBox.isChecked()) {
								SPUtills.put(getApplicationContext(),
										"autoLogin_time", String
												.valueOf(mCalendar
														.getTimeInMillis()));
								SPUtills.put(getApplicationContext(),
										"autoLogin_checked", "true");
								SPUtills.put(getApplicationContext(),
										"autoLogin_password", string_password);
								SPUtills.put(getApplicationContext(),
										"username", string_user);
								SPUtills.put(getApplicationContext(), "schoolId", login.getData().getSchoolId());
								
							}
							// The current child is set before any screen that reads it opens.
							MainActivity.loadChildren(new Runnable() {
								@Override
								public void run() {
									/** 判断是否绑定手机 */
									if(login.getData().getBindMobile().equals("1")){
										// Accounts whose bindMobile is not "1" get the binding
										// dialog, which leads to RegisterActivity with action 1.
										switchActivity(GO_MAIN);//直接主页
									}else{
										register();//先绑定手机号
									}
								}
							});
							break;
						case -2:
							// Only type "1" accounts have their details stored and are sent on to
							// fill in their information; other types are only shown a message.
							if(login.getData().getType().equals("1")){
								//保存账户信息到 SP中
								SPUtills.put(getApplicationContext(), "schoolName", login.getData().getSchoolName());//学校名
								SPUtills.put(getApplicationContext(), "accountId", login.getData().getAccountId());
								SPUtills.put(getApplicationContext(), "type", login.getData().getType());
								SPUtills.put(getApplicationContext(), "used", login.getData().getUsed());
								SPUtills.put(getApplicationContext(), "schoolId", login.getData().getSchoolId());
								
								activate();		//要完善信息
							}else{
								Toast.makeText(LoginActivity.this,"教师用户请使用智慧家园（教师端）登录",
										Toast.LENGTH_SHORT).show();;
							}
							
							
							break;
						default:
							// Also reached by auto-login with stale credentials, so a rejected
							// stored password is dropped.
							clearInfo();
							break;
						}

					}
				});
	}

	private void initOkHttps() {
		// PersistentCookieStore keeps cookies in app storage, so they survive restarts.
		CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(
				getApplicationContext()));
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.cookieJar(cookieJar).build();
		OkHttpUtils.getInstance(okHttpClient);
	}

	/**
	 * 清除保存的登录信息
	 */
	private void clearInfo() {
		// Removes the stored credentials and timestamp, sets the flag to "false" so the next
		// launch skips auto-login, and makes the login form visible.
		SPUtills.remove(getApplicationContext(), "username");
		SPUtills.remove(getApplicationContext(), "autoLogin_password");
		SPUtills.remove(getApplicationContext(), "autoLogin_time");
		SPUtills.put(getApplicationContext(), "autoLogin_checked", "false");
		findViewById(R.id.relativeLayout_login).setVisibility(View.VISIBLE);
	}

	/**
	 * 用户未绑定手机
	 */
	private void register() {
		// The action must be set before the dialog is shown, because the confirm button reads it.
		action = GO_REGISTER;
		dialogTitle.setText("初次登录需绑定手机号");
		mDialog.show();
	}

	/**
	 * 完善基本信息
	 */
	private void activate() {
		action = GO_ACTIVATION;
		dialogTitle.setText("初次登录需完善基本信息");
		mDialog.show();
	}
	/**
	 * 获取版本名
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
	/**
	 * 获取版本号(内部识别号)
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
	    return getPackageInfo(context).versionCode;
	}
	private static PackageInfo getPackageInfo(Context context) {
	    // Stays null when the lookup throws, and null is then returned.
	    PackageInfo pi = null;
	    try {
	        PackageManager pm = context.getPackageManager();
	        pi = pm.getPackageInfo(context.getPackageName(),
	                PackageManager.GET_CONFIGURATIONS);
	        return pi;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return pi;
	}
	/**
	 * 60s间隔倒计时
	 */
	private void startTimeCount() {
		/** 第一个参数定时总时间 第二个参数间隔时间 */
		new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates: 59,999 ms left shows as 59.
				textView_getCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				textView_getCode.setText("获取验证码");
				// Re-enabled 60 seconds after a successful send, which limits requests to one per
				// minute.
				textView_getCode.setClickable(true);
			}
		}.start();
	}
}
