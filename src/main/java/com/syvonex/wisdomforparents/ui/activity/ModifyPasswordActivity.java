/*
 * Lets the logged-in user change their password. submit() checks the three fields locally in a
 * fixed order and shows one toast for the first rule that fails. Only when every rule passes does
 * checkInfo() post the user id with the old, new and repeated passwords. The submit button is made
 * unclickable at the start of submit and clickable again on every way out. On reply code 200 the
 * saved auto-login password is replaced if auto-login is on, and the screen closes.
 */
package com.syvonex.wisdomforparents.ui.activity;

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
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView textView_head_text;
    private EditText editText_oldPassword;
    private EditText editText_newPassword;
    private EditText editText_repeatPassword;
    private TextView textView_submit;
    /**
     * One shared instance, taken when the activity is constructed and used for the request sent
     * from this screen.
     */
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    /**
     * The three inputs are kept in fields because checkInfo and the success callback read them
     * after submit has returned.
     */
    private String oldPassword;
    private String newPassword;
    private String repeatPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setViews();
    }

    private void setViews() {
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_back_action).setOnClickListener(ModifyPasswordActivity.this);
        editText_oldPassword = (EditText) findViewById(R.id.editText_oldPassword);
        editText_newPassword = (EditText) findViewById(R.id.editText_newPassword);
        editText_repeatPassword = (EditText) findViewById(R.id.editText_repeatPassword);
        textView_submit = (TextView) findViewById(R.id.textView_submit);
        textView_submit.setOnClickListener(this);

        textView_head_text = (TextView) findViewById(R.id.head_text);
        textView_head_text.setText("修改密码");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                // 返回
                this.finish();
                break;
            case R.id.textView_submit:
                submit();
                break;
        }

    }

    private void submit() {
        // Disabled first to stop repeated submits. Each failed check below and both network
        // callbacks turn it back on.
        textView_submit.setClickable(false);

        oldPassword = editText_oldPassword.getText().toString();
        if (oldPassword.isEmpty()) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            textView_submit.setClickable(true);
        } else {
            newPassword = editText_newPassword.getText().toString();
            if (newPassword.isEmpty()) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                textView_submit.setClickable(true);
            } else {
                repeatPassword = editText_repeatPassword.getText().toString();
                if (repeatPassword.isEmpty()) {
                    Toast.makeText(this, "请重复新密码", Toast.LENGTH_SHORT).show();
                    textView_submit.setClickable(true);
                } else {
                    // After the empty checks, the rules run in order: at least six characters,
                    // different from the old password, then equal to the repeat. For example, a
                    // five-character new password is rejected before the other two comparisons
                    // run.
                    if (newPassword.length() < 6) {
                        Toast.makeText(this, "新密码的长度应为6~16位", Toast.LENGTH_SHORT).show();
                        textView_submit.setClickable(true);
                    } else if (oldPassword.equals(newPassword)) {
                        Toast.makeText(this, "新密码不能与原密码相同", Toast.LENGTH_SHORT).show();
                        textView_submit.setClickable(true);
                    } else {
                        if (!newPassword.equals(repeatPassword)) {
                            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
                            textView_submit.setClickable(true);
                        } else {
                            checkInfo();
                        }
                    }

                }
            }
        }
    }

    private void checkInfo() {
        Map<String, String> mMap = new HashMap<>();
        mMap.put("userId", Constants.getLogin().getData().getUserId());
        mMap.put("password", oldPassword);
        mMap.put("newPassword", newPassword);
        // The repeat is sent along with the new password even though the check above has already
        // made the two equal.
        mMap.put("confirmPassword", repeatPassword);
        mVolleyManager.postString(Constants.SERVER + "app/updatePassword_app.kq", mMap, "UpdatePassword", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(ModifyPasswordActivity.this, "无法连接到服务器", Toast.LENGTH_SHORT).show();
                textView_submit.setClickable(true);
            }

            @Override
            public void onSucceed(String response) {
                textView_submit.setClickable(true);

                Gson gson = new Gson();
                UpdatePassword updatePassword = gson.fromJson(response, UpdatePassword.class);
                // code stays -1 if the code field is missing or not a number. The reply's message
                // is still shown, but the switch below then does nothing.
                int code = -1;
                try {
                    code = Integer.parseInt(updatePassword.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's message is shown for every reply that parses, whether it reports
                // success or not.
                Toast.makeText(ModifyPasswordActivity.this,updatePassword.getMsg(),Toast.LENGTH_LONG).show();
                switch (code){
                    case 200:
                        // 如果自动登录已勾选，更换密码
                        if (SPUtills.get(getApplicationContext(), "autoLogin_checked", "false").toString().equals("true")) {
                            SPUtills.put(getApplicationContext(),"autoLogin_password",newPassword);
                        }
                        ModifyPasswordActivity.this.finish();

                        break;
                }
            }
        });

    }
}
