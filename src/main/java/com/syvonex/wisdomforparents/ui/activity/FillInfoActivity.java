/*
 * Runs a three-page form in which a parent enters their own details, then a student's details,
 * then verifies a phone number by SMS code before submitting everything in one request. The page
 * field drives a small state machine: the right header button checks the fields of the current
 * page before moving forward, and the left header button moves back or closes the screen. Relation
 * and gender pickers report their choices through the shared onDismiss callback, and the birthday
 * comes back through onDateSet. The class list is fetched when the screen is created, and getCode
 * stores the response that submit later needs.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.model.bean.AllClassBean;
import com.syvonex.wisdomforparents.model.bean.GetValcode;
import com.syvonex.wisdomforparents.model.bean.UpdatePassword;
import com.syvonex.wisdomforparents.model.net.NetResult;
import com.syvonex.wisdomforparents.model.net.VolleyManager;
import com.syvonex.wisdomforparents.ui.view.GenderDialog;
import com.syvonex.wisdomforparents.ui.view.ListViewRadioDialog1;
import com.syvonex.wisdomforparents.ui.view.RelationDialog;
import com.syvonex.wisdomforparents.utills.SPUtills;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click, dialog-dismiss and date-set listener for its own views, so every user choice
 * comes back into the fields of this one object.
 */
public class FillInfoActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener, DatePickerDialog.OnDateSetListener {
    private LinearLayout linearLayout_parentInfo;
    private LinearLayout linearLayout_studentInfo;
    private LinearLayout linearLayout_phoneInfo;
    /**
     * Current form page: 0 is parent info, 1 is student info, 2 is phone verification. The header
     * title, the button labels and which layout is visible are all switched from this value.
     */
    private int page = 0;
    private final String LEFT_BUTTON_0 = "取消";
    private final String LEFT_BUTTON_1 = "上一步";
    private final String RIGHT_BUTTON_0 = "下一步";
    private final String RIGHT_BUTTON_2 = "提交";
    private final String PAGE0_TITLE = "家长基本信息";
    private final String PAGE1_TITLE = "学生基本信息";
    private final String PAGE2_TITLE = "验证手机号";
    /**
     * Stays null until the class-list request succeeds with code 200, so opening the class picker
     * before then passes null to the dialog.
     */
    private List<AllClassBean.DataEntity> mData;
    private EditText editText_name;
    private EditText editText_age;
    private EditText editText_studentName;
    private EditText editText_studentNum;
    private EditText editText_idCard;
    private EditText editText_phone;
    private EditText editText_code;
    private TextView textView_relation;
    private TextView textView_birthday;
    private TextView textView_gender;
    private TextView textView_studentGender;
    private TextView textView_getCode;
    private TextView head_leftButton;
    private TextView head_rightButton;
    private TextView head_text;
    private TextView mTextView_student_class;
    /**
     * Must match the type argument that onClick passes to getGenderDialog (0 for the parent, 1 for
     * the student), because onDismiss uses the dialog's type to decide which gender field to
     * update.
     */
    private final int TYPE_PARENT = 0;
    private final int TYPE_STUDENT = 1;
    private VolleyManager mVolleyManager = VolleyManager.getInstance();
    private RelationDialog mRelationDialog;
    private GenderDialog mGenderDialog;
    private DatePickerDialog mDatePickerDialog;
    private Dialog mProgressDialog;
    /**
     * -1 means nothing has been chosen yet. rightButton rejects a relation outside 0..6 and a
     * student gender of -1.
     */
    private int parentGender = -1;
    private int studentGender = -1;
    private int info_relation = -1;
    private String name;
    private String age;
    private String studentName;
    private String studentNum;
    private String idCard;
    /**
     * Set in getCode from the phone field when a code is requested. That captured value, not the
     * field's current text, is what submit sends.
     */
    private String phone;

    private String birthday;
    /**
     * Response of the last code request. submit reads its create time, so it must be non-null with
     * a create time before submitting.
     */
    private GetValcode mGetValcode;
    private String code;
    /**
     * Date the picker opens on, with a 1-based month. It starts as today and, after onDateSet,
     * holds the chosen birthday, which isBirthLegal checks.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDate = 0;
    /**
     * Id of the class picked in the class dialog. It stays null until a class is confirmed, which
     * blocks leaving page 1.
     */
    public String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_info);
        initView();
        initData();
    }

    /**
     * Requests the classes of the school whose id is stored in shared preferences. The result
     * fills mData for the class picker.
     */
    private void initData() {
        Map<String,String> mMap = new HashMap<>();
        // Falls back to an empty school id when none is stored, and the request is still sent.
        mMap.put("schoolId", (String) SPUtills.get(getApplicationContext(),"schoolId",""));
        mVolleyManager.postString(Constants.SERVER + "/app/queryClass_app.kq", mMap, "queryTeacherInfo_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(FillInfoActivity.this,"提交失败，请检查网络",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Gson gson = new Gson();
                AllClassBean allClass = gson.fromJson(response, AllClassBean.class);
                // A missing or non-numeric code stays -1 and matches no case, so mData is left
                // unchanged.
                int code = -1;
                try {
                    code = Integer.parseInt(allClass.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (code) {
                    case 200:
                        setInfo(allClass);
                        break;
                }
            }
        });
    }

    /**
     * Keeps only the list part of the response. The picker shows it later.
     */
    private void setInfo(AllClassBean allClass) {
        mData = allClass.getData();
    }

    private void initView() {

        editText_name = (EditText) findViewById(R.id.editText_name);
        editText_age = (EditText) findViewById(R.id.editText_age);
        editText_studentName = (EditText) findViewById(R.id.editText_studentName);
        editText_studentNum = (EditText) findViewById(R.id.editText_studentNum);
        editText_idCard = (EditText) findViewById(R.id.editText_idCard);
        editText_phone = (EditText) findViewById(R.id.editText_phone);
        editText_code = (EditText) findViewById(R.id.editText_code);
        textView_relation = (TextView) findViewById(R.id.textView_relation);
        textView_relation.setOnClickListener(this);
        textView_gender = (TextView) findViewById(R.id.textView_gender);
        textView_gender.setOnClickListener(this);
        textView_studentGender = (TextView) findViewById(R.id.textView_studentGender);
        textView_studentGender.setOnClickListener(this);
        textView_birthday = (TextView) findViewById(R.id.textView_birthday);
        textView_birthday.setOnClickListener(this);

        textView_getCode = (TextView) findViewById(R.id.textView_getCode);
        textView_getCode.setOnClickListener(this);
        head_leftButton = (TextView) findViewById(R.id.head_leftButton);
        head_leftButton.setOnClickListener(this);
        head_rightButton = (TextView) findViewById(R.id.head_rightButton);
        head_rightButton.setOnClickListener(this);
        head_text = (TextView) findViewById(R.id.head_text);
        mTextView_student_class = (TextView) findViewById(R.id.textView_student_class);
        mTextView_student_class.setOnClickListener(this);
        linearLayout_parentInfo = (LinearLayout) findViewById(R.id.linearLayout_parentInfo);
        linearLayout_studentInfo = (LinearLayout) findViewById(R.id.linearLayout_studentInfo);
        linearLayout_phoneInfo = (LinearLayout) findViewById(R.id.linearLayout_phoneInfo);

        // Seeds the picker with today so it first opens on the current date.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar months are 0-based, but mMonth is kept 1-based. In March, Calendar.MONTH gives
        // 2 and mMonth becomes 3, and showDatePicker subtracts 1 again for the picker.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDate = c.get(Calendar.DATE);

        // Blocking loading dialog shown while submitting. Because it cannot be cancelled, it stays
        // until a submit callback dismisses it.
        mProgressDialog = new Dialog(this, R.style.LoadingDialog);
        mProgressDialog.setContentView(R.layout.loadingdialog);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Both gender views open the same dialog, with type 0 for the parent and 1 for the
        // student.
        switch (v.getId()) {
            case R.id.textView_relation:
                getRelationDialog();
                break;
            case R.id.textView_gender:
                getGenderDialog(0);
                break;
            case R.id.textView_birthday:
                showDatePicker();
                break;
            case R.id.head_leftButton:
                leftButton();
                break;
            case R.id.head_rightButton:
                rightButton();
                break;
            case R.id.textView_studentGender:
                getGenderDialog(1);
                break;
            case R.id.textView_student_class:
                showRadioDialog();
                break;
            case R.id.textView_getCode:
                getCode();
                break;
        }

    }


    /**
     * A new dialog is built on every click from whatever mData holds at that moment.
     */
    private void showRadioDialog() {
        ListViewRadioDialog1 radioDialog = new ListViewRadioDialog1(this, mData);
        radioDialog.setOnConfirmLisetener(new ListViewRadioDialog1.OnConfirmListener() {
            @Override
            public void onConfirm(String id, String name) {
                // The id is what gets submitted, and the name is only displayed.
                FillInfoActivity.this.classId = id;
                FillInfoActivity.this.mTextView_student_class.setText(name);

            }

            @Override
            public void onCancel() {

            }
        });
        radioDialog.show();
    }

    // Validates the current page and advances; on the last page submits the form
    private void rightButton() {
        if (page == 0) {
            // Trimmed, so a name made only of spaces counts as empty.
            name = editText_name.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(FillInfoActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            // Values 0..6 are the relations that setRelationText knows; -1 means none was picked.
            if (info_relation < 0 || info_relation > 6) {
                Toast.makeText(FillInfoActivity.this, "请选择与宝宝的关系", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the title and left label change here. The right button still reads as next
            // until page 2 is reached.
            page = 1;
            head_text.setText(PAGE1_TITLE);
            head_leftButton.setText(LEFT_BUTTON_1);
            linearLayout_parentInfo.setVisibility(View.GONE);
            linearLayout_studentInfo.setVisibility(View.VISIBLE);
        } else if (page == 1) {
            studentName = editText_studentName.getText().toString().trim();
            if (studentName.isEmpty()) {
                Toast.makeText(FillInfoActivity.this, "请填写学生姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (studentGender == -1) {
                Toast.makeText(FillInfoActivity.this, "请选择学生的性别", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(classId)) {
                Toast.makeText(FillInfoActivity.this, "请选择班级", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                Toast.makeText(FillInfoActivity.this, "请填写出生日期", Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs only after the birthday check, because isBirthLegal reads mYear/mMonth/mDate,
            // which hold a chosen date only once onDateSet has run.
            if (!isBirthLegal()){
                Toast.makeText(FillInfoActivity.this, "生日日期不能超过今天", Toast.LENGTH_SHORT).show();
                return;
            }

            // On the last page the right button turns into submit.
            page = 2;
            head_text.setText(PAGE2_TITLE);
            head_rightButton.setText(RIGHT_BUTTON_2);
            linearLayout_studentInfo.setVisibility(View.GONE);
            linearLayout_phoneInfo.setVisibility(View.VISIBLE);
        } else if (page == 2) {
            // The phone field is only checked for emptiness here. The value sent is the phone
            // captured in getCode, and submit also reads the send time from mGetValcode, which
            // only a sent code carries, so a code must have been requested first.
            if (editText_phone.getText().toString().trim().isEmpty()) {
                Toast.makeText(FillInfoActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mGetValcode == null || mGetValcode.getCreateTime() == null) {
                Toast.makeText(FillInfoActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            code = editText_code.getText().toString();
            if (code.isEmpty()) {
                Toast.makeText(FillInfoActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            submit();
        }
    }

    /**
     * Mirrors rightButton in reverse and restores the label that the forward step changed. On page
     * 0 it closes the screen without saving anything.
     */
    private void leftButton() {
        if (page == 0) {
            finish();
        } else if (page == 1) {
            page = 0;
            head_text.setText(PAGE0_TITLE);
            head_leftButton.setText(LEFT_BUTTON_0);
            linearLayout_parentInfo.setVisibility(View.VISIBLE);
            linearLayout_studentInfo.setVisibility(View.GONE);
        } else if (page == 2) {
            page = 1;
            head_text.setText(PAGE1_TITLE);
            head_rightButton.setText(RIGHT_BUTTON_0);
            linearLayout_studentInfo.setVisibility(View.VISIBLE);
            linearLayout_phoneInfo.setVisibility(View.GONE);
        }
    }



    /**
     * Sends the data gathered on all three pages in one request. The phone and the code's create
     * time come from getCode, the class id comes from the class dialog, and the relation and
     * student gender are sent as their numbers.
     */
    private void submit() {
        mProgressDialog.show();
        // Keeps the button from sending a second request while this one is pending. Both callbacks
        // make it clickable again.
        head_rightButton.setClickable(false);
        Map<String,String> mMap = new HashMap<String,String>();
        mMap.put("accountId", SPUtills.get(getApplicationContext(),"accountId","").toString());
        mMap.put("schoolId", SPUtills.get(getApplicationContext(),"schoolId","").toString());
        mMap.put("classId", classId);
        mMap.put("name", name);
        mMap.put("mobileNum", phone);
        mMap.put("valcode", code);
        // The send time of the SMS code goes with the code itself. rightButton has already ensured
        // it is non-null.
        mMap.put("vcreateTime", mGetValcode.getCreateTime().toString());
        mMap.put("stuName", studentName);
        mMap.put("stuGender", String.valueOf(studentGender));
        mMap.put("stuBirthdate", birthday);
        mMap.put("relType",String.valueOf(info_relation));
        mVolleyManager.postString(Constants.SERVER + "supplementParentInfo_app.kq", mMap, "supplementParentInfo_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // On a network failure the user stays on page 2 and can press submit again.
                head_rightButton.setClickable(true);
                Toast.makeText(FillInfoActivity.this,"提交失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onSucceed(String response) {
                head_rightButton.setClickable(true);
                Gson gson = new Gson();
                // A body that is not the expected JSON, or a missing or non-numeric code, stays -1
                // and is shown as a failed submission.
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
                        Toast.makeText(FillInfoActivity.this,"信息提交成功，请重新登录",Toast.LENGTH_LONG).show();
                        // Only code 200 closes the screen. Any other outcome leaves the form
                        // filled in so the user can retry.
                        finish();
                        break;
                    default:
                        // When the body could not be parsed, a generic network message is shown.
                        // Otherwise the server's own message is shown.
                        Toast.makeText(FillInfoActivity.this,result == null ? "提交失败，请检查网络后重试" : result.getMsg(),Toast.LENGTH_LONG).show();
                        break;
                }
                // Dismissed on every parsed or unparsed response, after the toast.
                mProgressDialog.dismiss();
            }
        });
    }


    /**
     * One GenderDialog instance serves both the parent and the student. Each opening resets it
     * with the current value and type, so onDismiss knows which field the result belongs to.
     */
    private void getGenderDialog(int type) {
        int temp = -1;
        if (type == 0) {
            temp = parentGender;
        } else if (type == 1) {
            temp = studentGender;
        }
        // Created lazily on first use. Later openings reuse the same instance, so the dismiss
        // listener is registered only once.
        if (mGenderDialog == null) {
            mGenderDialog = new GenderDialog(this, temp, type);
            mGenderDialog.setOnDismissListener(this);
        } else {
            mGenderDialog.setGender(temp, type);
        }
        mGenderDialog.show();
    }

    /**
     * Reuses one RelationDialog, reset to the current relation each time it opens.
     */
    private void getRelationDialog() {
        if (mRelationDialog == null) {
            mRelationDialog = new RelationDialog(this, info_relation);
            mRelationDialog.setOnDismissListener(this);
        } else {
            mRelationDialog.setRelation(info_relation);
        }
        mRelationDialog.show();
    }

    /**
     * Relations 0 to 5 fix the parent's gender, and any other value, including 6 and -1, sets it
     * to unset. For example, relation 1 sets parentGender to 1 and the gender text to its female
     * label.
     */
    private void setRelationText() {
        String text;
        switch (info_relation) {
            case 0:
                text = "爸爸";
                parentGender = 0;
                break;
            case 1:
                text = "妈妈";
                parentGender = 1;
                break;
            case 2:
                text = "爷爷";
                parentGender = 0;
                break;
            case 3:
                text = "奶奶";
                parentGender = 1;
                break;
            case 4:
                text = "外公";
                parentGender = 0;
                break;
            case 5:
                text = "外婆";
                parentGender = 1;
                break;
            default:
                text = "其他亲属";
                parentGender = -1;
                break;
        }
        textView_relation.setText(text);
        setGenderText();
        // Only relation 6 lets the user pick the parent's gender by hand. For the others it
        // follows from the relation.
        if (info_relation == 6) {
            textView_gender.setClickable(true);
        } else {
            textView_gender.setClickable(false);
        }
    }

    /**
     * Maps 0 and 1 to the two gender labels, and anything else to the unset label.
     */
    private void setGenderText() {
        String text;
        switch (parentGender) {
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
     * Both pickers return their choice here when closed, so the result is read from the dialog
     * object rather than passed in.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == mGenderDialog) {
            String tempGenderText;
            int tempGender = -1;
            // The type set in getGenderDialog decides whether the parent or the student gender is
            // updated. The same type later picks which label shows the result.
            if (mGenderDialog.getType() == TYPE_PARENT) {
                parentGender = mGenderDialog.getGender();
                tempGender = parentGender;
            } else if (mGenderDialog.getType() == TYPE_STUDENT) {
                studentGender = mGenderDialog.getGender();
                tempGender = studentGender;
            }
            switch (tempGender) {
                case 0:
                    tempGenderText = "男";
                    break;
                case 1:
                    tempGenderText = "女";
                    break;
                default:
                    tempGenderText = "未设置";
                    break;
            }
            if (mGenderDialog.getType() == TYPE_PARENT) {
                textView_gender.setText(tempGenderText);
            } else if (mGenderDialog.getType() == TYPE_STUDENT) {
                textView_studentGender.setText(tempGenderText);
            }
        } else if (dialog == mRelationDialog) {
            // Re-derives the relation text, the parent gender and the gender view's clickability
            // from the new value.
            info_relation = mRelationDialog.getResult();
            setRelationText();
        }

    }

    private void showDatePicker() {
        // A new picker is built on each opening, starting from mYear/mMonth/mDate. The month is
        // converted back to 0-based for the dialog.
        mDatePickerDialog = new DatePickerDialog(this, this, mYear, mMonth - 1, mDate);
        mDatePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear + 1;
        mDate = dayOfMonth;
        // Months and days are not zero-padded, so the seventh day of the third month gives
        // year-3-7.
        birthday = mYear + "-" + mMonth + "-" + mDate;
        textView_birthday.setText(birthday);
    }
    /**
     * True when the chosen date is today or earlier. Both dates are built by the same constructor
     * from the same kind of fields, so only their order matters.
     */
    private boolean isBirthLegal(){
        Calendar today = Calendar.getInstance();
        Date selected = new Date(mYear,mMonth - 1,mDate);
        Date now = new Date(today.get(Calendar.YEAR),today.get(Calendar.MONTH),today.get(Calendar.DATE));
        return selected.getTime() <= now.getTime();
    }

    /**
     * Checks the phone's length and requests an SMS code. On success it stores the response, sets
     * the session from it, and starts a 60-second resend cooldown.
     */
    private void getCode() {
        // Disabled at once so repeated taps cannot send several requests. Every path that does not
        // send a code enables it again.
        textView_getCode.setClickable(false);
        phone = editText_phone.getText().toString();
        if (phone.isEmpty()) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            textView_getCode.setClickable(true);
            return;
        } else if (phone.length() != 11) {
            Toast.makeText(this, "输入的手机号长度不正确", Toast.LENGTH_SHORT).show();
            textView_getCode.setClickable(true);
            return;
        }

        Map<String, String> mMap = new HashMap<>();
        mMap.put("mobile", phone);
        mMap.put("type", "0");
        mVolleyManager.getString(Constants.SERVER + Constants.SEND_MSG, mMap, "queryTeacherInfo_app.kq", new NetResult<String>() {
            @Override
            public void onFailure(VolleyError error) {
                textView_getCode.setClickable(true);
                Toast.makeText(FillInfoActivity.this, "无法获取验证码，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String response) {
                Gson mGson = new Gson();
                // Stored even when the server's code is not 200. submit's guard in rightButton
                // then depends on whether a create time came back.
                mGetValcode = mGson.fromJson(response, GetValcode.class);
                int code = -1;
                try {
                    code = Integer.parseInt(mGetValcode.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(FillInfoActivity.this, mGetValcode.getMsg(), Toast.LENGTH_SHORT).show();
                // Any code but 200, listed or not, enables the button again.
                switch (code) {
                    case 200:
                        // Takes the session id from the code response and hands it to the shared
                        // VolleyManager through setCoolie.
                        VolleyManager.getInstance().setCoolie(mGetValcode.getSessionId());
                        textView_getCode.setText("已发送");
                        textView_getCode.setClickable(false);
                        editText_code.setEnabled(true);
                        // The button stays disabled here. Only the countdown's onFinish makes it
                        // clickable again.
                        startTimeCount();
                        break;
                    case 503:
                    case 504:
                    case 404:
                    case 417:
                    case 500:
                    case -1:
                    default:
                        textView_getCode.setClickable(true);
                        break;
                }
            }
        });
    }

    private void startTimeCount() {

        // Counts down 60000 ms in 1000 ms steps and updates the button text on each tick.
        new CountDownTimer(60000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59400 ms left shows 59.
                textView_getCode.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                // Restores the original label and allows another code request.
                textView_getCode.setText("获取验证码");
                textView_getCode.setClickable(true);
            }
        }.start();
    }
}
