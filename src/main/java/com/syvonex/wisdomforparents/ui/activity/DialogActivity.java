/*
 * Shows a dialog-style screen, with no title and not closable by an outside touch, that lets the
 * user either log in to IM again with the saved login's username and signature or log out. A
 * successful login shows a toast and closes the dialog. A failed login and the cancel button both
 * run logout, which signs out of IM, clears the saved auto-login values and finishes every
 * activity registered with BaseApplication.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.syvonex.wisdomforparents.BaseApplication;
import com.syvonex.wisdomforparents.IM.utils.LoginBusiness;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

public class DialogActivity extends Activity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		// Registered here and removed in onDestroy, so finishAllActivity in logout also closes
		// this screen.
		BaseApplication.getApplication().addActivity(this);
		setFinishOnTouchOutside(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			logout();
			break;
		case R.id.btnOk:
			LoginBusiness.loginIm(Constants.getLogin().getData().getUsername(), 
					Constants.getLogin().getData().getSig(), new TIMCallBack() {
						
						@Override
						public void onSuccess() {
							Toast.makeText(DialogActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							finish();
						}
						
						@Override
						public void onError(int i, String s) {
							Toast.makeText(DialogActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
							//注销
							logout();
						}
					});
			break;

		default:
			break;
		}
	}
	//注销
	private void logout(){
		TIMManager.getInstance().logout();
		SPUtills.remove(getApplicationContext(),"username");
		SPUtills.remove(getApplicationContext(),"autoLogin_password");
		SPUtills.remove(getApplicationContext(),"autoLogin_time");
		// autoLogin_checked is stored as the string "false", not as a boolean.
		SPUtills.put(getApplicationContext(),"autoLogin_checked","false");
		BaseApplication.getApplication().finishAllActivity();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getApplication().removeActivity(this);
	}
}
