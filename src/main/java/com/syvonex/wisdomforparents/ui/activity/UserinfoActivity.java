/*
 * Edits the parent's profile for the current student: loads it from the server, fills the form,
 * lets the user pick relation and gender through dialogs, checks the fields and posts them back.
 * onCreate must call initViews before getInfo, because getInfo shows the progress dialog that
 * initViews builds. The parent and student ids come from Constants, both for loading and for
 * saving. info_relation and info_gender hold the picked codes; the relation decides the gender
 * unless it is 6. When this is the first login, the back button is hidden and the back key is not
 * passed on, so leaving takes a successful submit, which opens AccountActivity.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.Login;
import com.syvonex.wisdomforparents.model.bean.ParentInfo;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;
import com.syvonex.wisdomforparents.ui.view.GenderDialog;
import com.syvonex.wisdomforparents.ui.view.RelationDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    private TextView head_text;

    //用户名称，性别，关系，手机号码，年龄，职业
    private EditText editText_name;
    private TextView textView_gender;

    private TextView textView_relation;

    private TextView textView_phone;

    private EditText editText_age;

    private EditText editText_career;

    //提交按钮
    private TextView textView_submit;


    //记录信息是否修改了
    private boolean changed = false;

    //是否是第一次登陆
    private boolean firstLoggingIn = false;

    //用户信息
    private ParentInfo mUserinfo;

    private GenderDialog mGenderDialog;

    private RelationDialog mRelationDialog;

    /**
     * Gender code: 0 shows 男, 1 shows 女, and -1 or any other value shows 未设置; checkInfo only
     * accepts 0 or 1.
     */
    private int info_gender = -1;

    /**
     * Relation code: 0 to 5 are the named relatives, 6 is 其他亲属, and -1 means nothing is picked;
     * checkInfo only accepts 0 to 6.
     */
    private int info_relation = -1;

    //进度条
    private Dialog mProgressDialog;

    private VolleyManager mVolleyManager = VolleyManager.getInstance();

    /**
     * Read once, when the activity object is created, so a login stored in Constants later is not
     * seen here.
     */
    private Login mlogin = Constants.getLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        //判断是否是第一次开启页面
        firstLoggingIn = getIntent().getBooleanExtra("first", false);
        if (firstLoggingIn) {
            findViewById(R.id.head_back_action).setVisibility(View.INVISIBLE);
        }
        initViews();
        getInfo();
    }

    /**
     * Any response code other than 200, or a code that cannot be parsed (left at -1), only closes
     * the progress dialog and leaves the form as it was. The stored profile is replaced by each
     * response, including the one from submit.
     */
    private void getInfo() {
        mProgressDialog.show();
        Map<String, String> mMap = new HashMap<>();
        mMap.put("parentId", mlogin.getData().getParentId());
        mMap.put("stuId", Constants.getmStuListEntity().getStuId());
        mVolleyManager.getString(Constants.SERVER + Constants.QUERYPERSONALINFO, mMap, "queryPersonalInfo_parent_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(UserinfoActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                mProgressDialog.dismiss();
                Gson gson = new Gson();
                mUserinfo = gson.fromJson(response, ParentInfo.class);
                int code = -1;
                try {
                    code = Integer.parseInt(mUserinfo.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch (code) {
                    case 200:
                        //请求数据成功
                        setInfo();
                        break;
                }
            }
        });
    }

    /**
     * 将请求到的数据填充到UI上
     */
    private void setInfo() {
        editText_name.setText(mUserinfo.getData().getName());
        info_relation = mUserinfo.getData().getRelationOfStu();
        setRelationText();
        // Sets the stored gender after the relation's default, so relation 6 keeps it.
        info_gender = mUserinfo.getData().getGender();
        setGenderText();
        textView_phone.setText(mUserinfo.getData().getMobileNum());
        // An age of -1 means not set and leaves the age field empty, showing its hint, so the
        // age has to be filled in before submitting.
        editText_age.setText(mUserinfo.getData().getAge() == -1 ? "" : ("" + mUserinfo.getData().getAge()));
        editText_career.setText(mUserinfo.getData().getCareer());
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Each clickable view is routed through the same onClick and told apart by its id.
        editText_name = (EditText) findViewById(R.id.editText_name);
        editText_age = (EditText) findViewById(R.id.editText_age);
        editText_career = (EditText) findViewById(R.id.editText_career);
        textView_phone = (TextView) findViewById(R.id.textView_phone);
        textView_phone.setOnClickListener(this);
        head_text = (TextView) findViewById(R.id.head_text);
        textView_submit = (TextView) findViewById(R.id.textView_submit);
        textView_submit.setOnClickListener(this);
        textView_gender = (TextView) findViewById(R.id.textView_gender);
        textView_gender.setOnClickListener(this);
        textView_relation = (TextView) findViewById(R.id.textView_relation);
        textView_relation.setOnClickListener(this);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        head_text = (TextView) findViewById(R.id.head_text);
        head_text.setText("修改个人信息");
        // The loading dialog cannot be cancelled, so it stays until a network callback dismisses
        // it.
        mProgressDialog = new Dialog(UserinfoActivity.this, R.style.HollowDialog);
        mProgressDialog.setContentView(R.layout.loadingdialog);
        mProgressDialog.setCancelable(false);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.textView_relation:
                //关系
                getRelationDialog();
                break;
            case R.id.textView_gender:
                //性别
                getGenderDialog();
                break;
            case R.id.head_back_action:
                //返回按钮
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.textView_phone:
                //修改手机号
                register();
                break;
            case R.id.textView_submit:
                //提交
                submit();
                break;
        }
    }

    //dialog 消失时处理
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads the dialog's value on every dismissal, whether or not the user changed it. A
        // relation result runs setRelationText, which overwrites any gender picked before it.
        if (dialog == mGenderDialog) {
            info_gender = mGenderDialog.getGender();
            setGenderText();
        } else if (dialog == mRelationDialog) {
            info_relation = mRelationDialog.getResult();
            setRelationText();
        }
    }

    /**
     * 修改关系的文字，并根据关系设置性别
     */
    private void setRelationText() {
        // Relation decides gender. 0, 2 and 4 force male (0); 1, 3 and 5 force female (1). Any
        // other value, including 6 and -1, resets gender to -1.
        String text;
        switch (info_relation) {
            case 0:
                text = "爸爸";
                info_gender = 0;
                break;
            case 1:
                text = "妈妈";
                info_gender = 1;
                break;
            case 2:
                text = "爷爷";
                info_gender = 0;
                break;
            case 3:
                text = "奶奶";
                info_gender = 1;
                break;
            case 4:
                text = "外公";
                info_gender = 0;
                break;
            case 5:
                text = "外婆";
                info_gender = 1;
                break;
            default:
                text = "其他亲属";
                info_gender = -1;
                break;
        }
        textView_relation.setText(text);
        setGenderText();

        // Gender is only clickable for relation 6, since every other relation fixes it. For
        // example, relation 2 sets gender 0 (男) and locks the field, while relation 6 sets gender
        // -1 and unlocks it, so the user must then pick one.
        if (info_relation == 6) {
            textView_gender.setClickable(true);
        } else {
            textView_gender.setClickable(false);
        }
    }

    /**
     * 改变性别文字
     */
    private void setGenderText() {
        String text;
        switch (info_gender) {
            case 0:
                text = "男";
                break;
            case 1:
                text = "女";
                break;
            default:
                text = "未设置";
                break;
        }
        textView_gender.setText(text);
    }

    /**
     * 提交用户信息，先检查信息，然后用volley传递数据，再处理返回结果。
     */
    public void submit() {
        // Nothing is sent if checkInfo fails; it has already shown a toast naming the first
        // missing field.
        if (checkInfo()) {
            mProgressDialog.show();
            Map<String, String> mMap = new HashMap<>();
            mMap.put("id", mlogin.getData().getParentId());
            mMap.put("stuId", Constants.getmStuListEntity().getStuId());
            mMap.put("name", editText_name.getText().toString().trim());
            // Gender and relation are sent as decimal strings of their codes, for example "1" and
            // "6".
            mMap.put("gender", info_gender + "");
            mMap.put("age", editText_age.getText().toString().trim());
            mMap.put("career", editText_career.getText().toString().trim());
            mMap.put("relationOfStu", info_relation + "");


            mVolleyManager.postString(Constants.SERVER + Constants.UPDATEPERSONALINFO, mMap, "updatePersonalInfo_parent_app.kq", new NetResult<String>() {
                @Override
                public void onFailure(VolleyError error) {
                    mProgressDialog.dismiss();
                    Toast.makeText(UserinfoActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSucceed(String response) {
                    mProgressDialog.dismiss();
                    Gson gson = new Gson();
                    mUserinfo = gson.fromJson(response, ParentInfo.class);
                    int code = -1;
                    try {
                        code = Integer.parseInt(mUserinfo.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only code 200 marks the profile as changed and leaves the page; any other
                    // code keeps the user on the form without a message.
                    switch (code) {
                        case 200:
                            changed = true;
                            backToAccount();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 显示选择性别的dialog
     */
    public void getGenderDialog() {
        // The dialog is built once and reused, and its selection is reset to the current gender
        // each time it opens, so it starts from the form's value.
        if (mGenderDialog == null) {
            mGenderDialog = new GenderDialog(this, info_gender);
            mGenderDialog.setOnDismissListener(this);
        } else {
            mGenderDialog.setGender(info_gender);
        }
        mGenderDialog.show();
    }

    /**
     * 显示选择亲戚关系的dialog
     */
    private void getRelationDialog() {
        // Reused in the same way as the gender dialog, starting from the current relation.
        if (mRelationDialog == null) {
            mRelationDialog = new RelationDialog(this, info_relation);
            mRelationDialog.setOnDismissListener(this);
        } else {
            mRelationDialog.setRelation(info_relation);
        }
        mRelationDialog.show();
    }

    /**
     * 检查信息是否完整
     *
     * @return 信息完整时返回true
     */
    private boolean checkInfo() {
        boolean result = false;
        // The fields are checked in screen order and only the first problem is reported. Age is
        // only checked for being non-empty, so its content is sent as typed.
        if (editText_name.length() == 0) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
        } else if (info_relation < 0 || info_relation > 6) {
            Toast.makeText(this, "请选择与宝宝的关系", Toast.LENGTH_SHORT).show();
        } else if (info_gender != 0 && info_gender != 1) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
        } else if (editText_age.length() == 0) {
            Toast.makeText(this, "请填写年龄", Toast.LENGTH_SHORT).show();
        } else if (editText_career.length() == 0) {
            Toast.makeText(this, "请填写职业", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 跳转到注册页面修改手机号
     */
    private void register() {
        // Action 2 is passed to RegisterActivity; when it returns RESULT_OK, onActivityResult
        // reloads the profile so the new phone number is shown.
        Intent i = new Intent(this, RegisterActivity.class);
        i.putExtra("action", 2);
        startActivityForResult(i, 1);
    }

    /**
     * 如果是第一次，则跳转到AccountActivity，否则返回值
     */
    private void backToAccount() {
        Intent i = new Intent();
        // On first login AccountActivity is opened instead of returning a result. Otherwise
        // RESULT_OK is returned with the changed flag.
        if (firstLoggingIn) {
            i.setClass(this, AccountActivity.class);
            startActivity(i);
        } else {
            // Reached without a submit from the back key, changed is still false, which tells the
            // caller nothing was saved.
            i.putExtra("changed", changed);
            setResult(RESULT_OK, i);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this is not the first login, the back key returns RESULT_OK with the changed flag
        // through backToAccount, then lets the default handling run. Otherwise it returns false
        // without calling super, so the key does not close the page.
        boolean result = false;
        //处理Back键
        if (keyCode == KeyEvent.KEYCODE_BACK && !firstLoggingIn) {
            backToAccount();
            result = super.onKeyDown(keyCode, event);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; only RESULT_OK from the phone-number screen triggers a reload.
        if (resultCode == RESULT_OK) {
            getInfo();
        }
    }
}
